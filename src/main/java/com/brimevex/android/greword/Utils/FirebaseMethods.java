/*
 * Gathers the app's Firebase work: creating accounts, writing and reading user records, keeping
 * saved word lists and completed-box sets in the shared ServiceHandler current through value
 * listeners, fetching box text and audio from Storage, and counting error events. Each instance
 * takes the auth, database root and storage root at construction. Results come back asynchronously
 * through listeners. Failures while fetching a box are passed to AvoidNPE, which may send the user
 * back to the loader screen. The given context's application object must be a ServiceHandler,
 * because the constructor casts it.
 */
package com.brimevex.android.greword.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.models.saved_wordlist;
import com.brimevex.android.greword.services.MyService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class FirebaseMethods {
    public static final String TAG = "firebase_methods";
    private Context mContext;
    private FirebaseAuth mAuth;
    private String userID;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference myRef;
    private StorageReference storageRef;
    /**
     * Holds the shared application state that the listeners below read and write, such as the
     * user, completedBoxes and media_url.
     */
    private ServiceHandler globalVariable;
    private FirebaseStorage storage;
    private String email;

    public FirebaseMethods(Context context){
        mAuth = FirebaseAuth.getInstance();
        mContext = context;
        mFirebaseDatabase  = FirebaseDatabase.getInstance();
        myRef = mFirebaseDatabase.getReference();
        storage = FirebaseStorage.getInstance();
        storageRef=storage.getReference();
        // If the application object is not a ServiceHandler, this cast throws a
        // ClassCastException.
        globalVariable=(ServiceHandler) mContext.getApplicationContext();


        // userID stays null when nobody is signed in. The word-list and box-state methods reload
        // it from globalVariable.user before they write.
        if(mAuth.getCurrentUser()!=null)
            userID = mAuth.getCurrentUser().getUid();
    }

    /**
     * The callback receives the new uid on success or an empty string on failure. On failure a
     * toast names the reason.
     */
    public void registerNewEmail(@NonNull final SimpleCallback<String> finishedCallback,
                                        final String email,
                                        final String user_name,
                                        final String phone,
                                        String password){

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "createUserWithEmail:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            userID = user.getUid();
                            finishedCallback.callback(userID);

                        } else {
                            Logger.d(TAG, "Authentication failed. " + task.getException());
                            String error_msg="";
                            try {
                                // Rethrowing the task's exception lets the catches sort it by
                                // type. Any other type leaves error_msg empty, so the toast reads
                                // "Registration failed : ".
                                throw task.getException();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Logger.d(TAG, "onComplete: weak_password");
                                error_msg ="weak_password";

                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Log.d(TAG, "onComplete: malformed_email");
                                error_msg ="malformed_email";
                            }catch (FirebaseAuthUserCollisionException e) {
                                Log.d(TAG, "onComplete: exist_email");
                                error_msg ="email already exists";
                            } catch (Exception e) {
                                Log.d(TAG, "onComplete: " + e.getMessage());
                            }
                            Toast.makeText(mContext,
                                    "Registration failed : "+error_msg,
                                    Toast.LENGTH_SHORT).show();

                            finishedCallback.callback("");

                        }
                    }
                });
    }

    public  boolean addNewUser(String user_id,String email,String user_name,Long phone,boolean is_verified){

        Logger.d(TAG, "in addNewUser: ");
        Logger.d(TAG, "user_id"+user_id);

        // setValue replaces the whole node at users/<user_id> with this object, and the write
        // completes asynchronously.
        User user = new User(user_id,email, phone,user_name, is_verified);

        //global settings
        myRef.child(mContext.getString(R.string.dbname_users))
                .child(user_id)
                .setValue(user);



        String user_exists= myRef.child(mContext.getString(R.string.dbname_users))
                .child(user_id)
                .child("user_id")
                .getKey();

        if(user_exists!=null){
            Logger.d(TAG, "user_exists :"+user_exists);
            return true;
        }
        else{
            return false;
        }

    }

    /**
     * Google sign-in users are stored with phone 0 and as unverified. The boolean result is mapped
     * to 1 for true and -1 for false.
     */
    public int updateUserDetailsFromGlogin(FirebaseUser user){


        if(addNewUser(user.getUid(),user.getEmail(),user.getDisplayName(),0L,false))
            return 1;
        else return -1;
    }
    public void signout(){
        mAuth.signOut();

    }

    /**
     * Returns null when the snapshot holds no value. Otherwise it copies five fields into a new
     * User and attaches the saved word-list listener for that user.
     */
    public User getUser(DataSnapshot dataSnapshot){
        Logger.d(TAG, "getUser : retrieving snapshot");

        User temp = new User();
        Logger.d(TAG, "data_snapshot"+dataSnapshot.toString());


        if(dataSnapshot.getValue()==null)
        {
            return null;
        }
        temp.setEmail(dataSnapshot.getValue(User.class).getEmail());
        temp.setIs_verified(dataSnapshot.getValue(User.class).getIs_verified());
        temp.setPhone_number(dataSnapshot.getValue(User.class).getPhone_number());
        temp.setUser_name(dataSnapshot.getValue(User.class).getUser_name());
        temp.setUser_id(dataSnapshot.getValue(User.class).getUser_id());
        // The listener stays attached, so later changes to the user's saved lists reach
        // globalVariable.user without another read.
        setWordListListener(dataSnapshot);
        return temp;

    }

    public void setWordListListener(DataSnapshot dataSnapshot)
    {
        myRef.child("users")
                .child(dataSnapshot.getValue(User.class).getUser_id())
                .child("saved_wordlist")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // On every change, the user's saved lists are rebuilt from the whole
                        // snapshot and replaced in one step.
                        globalVariable.user.setsaved_wordlist(new saved_wordlist().generatesets(dataSnapshot));

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Logger.d(TAG, "dberror:".concat(databaseError.getMessage()));


                    }
                });
    }

    /**
     * Formats the current time with the default locale, for example with "dd/MM/yyyy HH:mm:ss" or
     * "yyyyMMdd".
     */
    public String currentTS(String format){
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());

    }

    public boolean saveWord(String list_name,String word,String meaning,String example)
    {

        Logger.d(TAG, "in saveword: ");
        userID = globalVariable.user.getUser_id();
        // The meaning and example are stored as one string. For example, "happy" and "a happy
        // child" become "happy||a happy child".
        String value = meaning.concat("||").concat(example);
        Logger.d(TAG,word.concat(" ").concat(value).concat( " ").concat(userID));
        myRef.child("users")
                .child(userID)
                .child("saved_wordlist")
                .child(list_name)
                .child(word)
                .setValue(value);
        // The list node therefore holds an "updation_date" child alongside its words.
        myRef.child("users")
                .child(userID)
                .child("saved_wordlist")
                .child(list_name)
                .child("updation_date")
                .setValue(currentTS("dd/MM/yyyy HH:mm:ss"));

        // Returns true without waiting for either write to finish.
        return true;
    }


    public boolean deleteWord(String list_name,String word)
    {

        Logger.d(TAG, "in deleteWord: ");
        userID = globalVariable.user.getUser_id();
        Logger.d(TAG,list_name.concat(" ").concat(word).concat( " ").concat(userID));
        // Writing null removes the word's node from the list.
        myRef.child("users")
                .child(userID)
                .child("saved_wordlist")
                .child(list_name)
                .child(word)
                .setValue(null);
        return  true;
    }


    /**
     * Removes the whole list node, including its "updation_date".
     */
    public boolean deleteList(String list_name)
    {

        Logger.d(TAG, "in deleteWord: ");
        userID = globalVariable.user.getUser_id();

        Logger.d(TAG,list_name.concat(" ").concat(userID));
        myRef.child("users")
                .child(userID)
                .child("saved_wordlist")
                .child(list_name)
                .setValue(null);
        return  true;
    }


   public void get_box_data(final extract_box_helper helper, final String key)
    {
        Logger.d(TAG,"getting box text data from firebase");
        String level=globalVariable.getFirebaseStoragePath("text","level");
        String text=globalVariable.getFirebaseStoragePath("text","box");
        Logger.d(TAG,level);
        Logger.d(TAG,text);

        // The path is text/<level>/<box>, taken from ServiceHandler. At most 1024 * 1024 =
        // 1,048,576 bytes are downloaded, and a larger file goes to the failure listener.
        storageRef.child("text").child(level).child(text).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {

                // The bytes are handed to the helper together with the caller's key.
                helper.write_text_v2(key, bytes);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // The failure is reported only while a player exists. With no player, the failure
                // is ignored.
                if(globalVariable!=null && globalVariable.player!=null)
                {
                AvoidNPE  npe=new AvoidNPE();
                npe.onNullValue("firebaseMethods_get_box_data", mContext, globalVariable.playbox, globalVariable, "NPE:gb||gb.player");
                }
            }
        });

    }



    /**
     * Resolves the download URL for sound/<level>/<box>, stores it in globalVariable.media_url,
     * and sets up the service's MediaPlayer to stream it.
     */
    public void get_box_media(final MediaPlayer myPlayer, final MyService myService)
    {
        Logger.d(TAG,"getting box media data from firebase");
        String level=globalVariable.getFirebaseStoragePath("mp3","level");
        String box=globalVariable.getFirebaseStoragePath("mp3","box");
        Logger.d(TAG,level);
        Logger.d(TAG,box);



        // Create a reference with an initial file path and name
        StorageReference pathReference = storageRef.child("sound").child(level).child(box);

        pathReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String media_url=uri.toString();
                // The shared URL is stored before the checks below, so it changes even when setup
                // is then skipped.
                globalVariable.media_url=media_url;

                Context context=getSafeContext();
                Logger.d(TAG,globalVariable.media_url);


                    // Setup needs a context and a URL of at least 10 characters. Otherwise the
                    // failure goes to AvoidNPE.
                    if (globalVariable != null && globalVariable.media_url != null && globalVariable.media_url.length() >= 10 && context!=null) {
                        try {
                            Logger.d(TAG, "context:".concat(context.toString()));
                            Logger.d(TAG, "media_url:".concat(globalVariable.media_url));
                            // reset puts the player back to idle, which setDataSource needs when
                            // the player already held an earlier box.
                            myPlayer.reset();
                            myPlayer.setDataSource(context, Uri.parse(globalVariable.media_url));
                            Logger.d(TAG, "player not yet prpared");
                            // prepareAsync returns at once. The service's onPrepared or onError
                            // callback, set next, reports the result later.
                            myPlayer.prepareAsync();
                            myPlayer.setOnErrorListener(myService);
                            myPlayer.setOnPreparedListener(myService);
                            Logger.d(TAG, "player prpared");
                            myPlayer.setLooping(false);
                        }
                        catch (IOException e) {
                            // An IOException from setDataSource is logged and then handled like
                            // the other setup failures.
                            e.printStackTrace();
                            AvoidNPE  npe=new AvoidNPE();
                            npe.onNullValue("firebaseMethods_get_box_media_catch", context, globalVariable.playbox, globalVariable, "mplayer setup issue");
                        }

                    }
                    else
                        {
                        AvoidNPE  npe=new AvoidNPE();
                            npe.onNullValue("firebaseMethods_get_box_media", context, globalVariable.playbox, globalVariable, "NPE:gb||gb.media_url||gb.media_url.l<10||context");
                    }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Reached when no download URL could be obtained, for example when the file is
                // missing.
                Log.i("TAG",String.valueOf(e.getMessage()));
                new AvoidNPE().onNullValue("firebaseMethods_get_box_media_failure", getSafeContext(), globalVariable.playbox, globalVariable, "media url failure");
            }
        });

    }

      /**
       * A completed box is stored as a timestamp at users/<id>/BoxCompleted/<level>/<box>, and
       * unmarking removes that node. getBoxState treats any key present there as a completed box.
       */
      public boolean MarkBoxState(String levelstr,String boxstr,final boolean done)
    {

        Logger.d(TAG, "in MarkBoxState: ");
        userID = globalVariable.user.getUser_id();


        if(done)
        {
        String timestamp =currentTS("dd/MM/yyyy HH:mm:ss");
        myRef.child("users")
                .child(userID)
                .child("BoxCompleted")
                .child(levelstr)
                .child(boxstr)
                .setValue(timestamp);


        }
        else{
            myRef.child("users")
                    .child(userID)
                    .child("BoxCompleted")
                    .child(levelstr)
                    .child(boxstr)
                    .setValue(null);
        }

        return  true;
    }

     /**
      * Attaches one listener for each of levels 1 to 4. Each listener fires once with the current
      * data and again on every change, replacing that level's set in
      * globalVariable.completedBoxes.
      */
     public void  getBoxState()
    {

        Logger.d(TAG, "in MarkBoxState: ");
        userID = globalVariable.user.getUser_id();

        // The map is emptied first, so a level has no entry until its first callback arrives.
        globalVariable.completedBoxes=new HashMap<>();
        for(int i=1;i<=4;i++) {
            final int  level=i;
            myRef.child("users").child(userID).child("BoxCompleted").child(String.valueOf(level)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    HashSet<Integer> completed_boxes=new HashSet<Integer>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Child keys are box numbers stored as strings. A key that is not a number
                        // makes Integer.valueOf throw NumberFormatException.
                        completed_boxes.add(Integer.valueOf(ds.getKey()));

                    }
                    globalVariable.completedBoxes.put(level,completed_boxes);
                    Logger.d(TAG,completed_boxes.toString());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.d(TAG,"oncancelled call");
                }
            });
        }



    }

    /**
     * Counts events at error_log/<yyyyMMdd>/<HH>/<source>/<msg>, so each hour has its own count
     * for each source and message.
     */
    public void saveNPElog(String source, String msg)
    {
        Logger.d(TAG,"in saveNPElog: ".concat(source).concat(msg));


        myRef.child("error_log").child(currentTS("yyyyMMdd")).child(currentTS("HH")).child(source)
                .child(msg)
        .runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // The transaction makes concurrent increments safe. A missing node starts at 1,
                // and for example a third report in the same hour leaves the count at 3.
                Integer currentValue = mutableData.getValue(Integer.class);
                if (currentValue == null) {
                    mutableData.setValue(1);
                } else {
                    mutableData.setValue(currentValue + 1);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Transaction completed
                System.out.println("Transaction completed");
            }
        });


    }

    /**
     * Falls back to the context held by ServiceHandler when none was given, and keeps it in
     * mContext for later calls.
     */
    public Context getSafeContext()
    {
        if(mContext==null && globalVariable!=null)
            mContext=globalVariable.mContext;


        return mContext;
    }


}
