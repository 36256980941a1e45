/*
 * Acts as a launch gate: it checks for a signed-in user, reads their profile once from the
 * realtime database and then starts the Config_App service. With no signed-in user or no readable
 * profile it sends the user to login. onCreate runs setupFirebaseAuth, which redirects at once
 * when nobody is signed in; otherwise it caches the profile on the shared ServiceHandler and calls
 * initiateservice unless the service is already bound. A launch marked as coming from
 * "user_registration" calls initiateservice directly. onStart registers an auth listener that only
 * logs and arms a 10-second fallback to login, and onStop removes both.
 */
package com.brimevex.android.greword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brimevex.android.greword.Utils.AvoidNPE;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.extract_box_helper;
import com.brimevex.android.greword.Utils.network;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.profile.user_login;
import com.brimevex.android.greword.services.Config_App;
import com.brimevex.android.greword.services.MyService;

public class LoaderActivity extends AppCompatActivity{

    private ProgressBar mProgressBar;
    private static final String TAG = "LoaderActivity";
    private Context mContext = this;
    private DatabaseReference myRef;
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseMethods firebaseMethods;
    /**
     * Caller marker from the "from" extra; only the value "user_registration" changes what
     * happens.
     */
    String from;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Read from the "reauthenticate" extra, defaulting to false, and passed unchanged to
     * Config_App.
     */
    boolean reauthenticate;
    TextView username, email;
    ServiceHandler globalVariable;
    /**
     * Created again in each onStart; onStop clears every pending callback on it.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        Intent intent = getIntent();
        reauthenticate = intent.getBooleanExtra("reauthenticate", false);
        from = intent.getStringExtra("from");
        mProgressBar = findViewById(R.id.progressBar);
        globalVariable = (ServiceHandler) getApplicationContext();
        Logger.d(TAG, "gv created");
        firebaseMethods = new FirebaseMethods(mContext);
        // Only warns with a toast, and loading goes on even with no connection.
        checkNetworkConnection();
        // This must run in onCreate, because onStart uses the mAuth and mAuthStateListener it
        // creates.
        setupFirebaseAuth();

        if(from != null){
            // The null check is needed because the "from" extra can be absent.
            if(from.equals("user_registration")){
                Logger.d(TAG, "initiating from user_registration");
                initiateservice();
            }
        }
    }

    @Override
    protected void onStart() {
        // Opens MainActivity when already bound, without calling finish (the manifest's noHistory
        // drops this activity once it is hidden); the rest of onStart still runs.
        if(globalVariable.getmbound()){
            Intent i = new Intent(mContext, MainActivity.class);
            startActivity(i);
        }
        checkNetworkConnection();
        mAuth.addAuthStateListener(mAuthStateListener);

        // 10 s timeout: if MainActivity has not loaded by then, checkCurrentUser(null) always
        // opens login and finishes. onStop removes the callback, and the next onStart posts it
        // again.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!globalVariable.MainActivityloaded) {
                    checkCurrentUser(null);
                }
            }
        }, 10000);

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes all callbacks and messages, so the pending timeout cannot fire
        // while the activity is stopped.
        handler.removeCallbacksAndMessages(null);
        if (mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
        }
    }

    /**
     * Acts only on a null user by opening login and finishing; a non-null user leaves the activity
     * as it is.
     */
    private void checkCurrentUser(FirebaseUser user) {
        if (user == null) {
            Intent intent = new Intent(mContext, user_login.class);
            startActivity(intent);
            finish();
        }

    }



    private void checkNetworkConnection(){
        if(!network.haveNetworkConnection(mContext)){
            Toast toast = Toast.makeText(mContext,"Please check Internet Connection", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    private void setupFirebaseAuth() {
        Logger.d(TAG, "in setupFirebaseAuth :");
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        myRef = mFirebaseDatabase.getReference();

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();


                if (user != null) {
                    Logger.d(TAG, "onAuthStateChanged:signed_in :" + user.getUid());
                } else {
                    Logger.d(TAG, "onAuthStateChanged:signed out");
                }
            }
        };
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Redirects before the profile read when nobody is signed in. finish() does not end this
        // method, but with a null user the read below is skipped.
        checkCurrentUser(mAuth.getCurrentUser());

        if(user != null) {

            // A single-value listener reads users/<uid> once and does not keep watching it.
            myRef.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Logger.d(TAG, "in setupFirebaseAuth : onDataChange :" + dataSnapshot.toString());

                    User u = firebaseMethods.getUser(dataSnapshot);

                    // A null result from getUser counts as a missing profile: the user is signed
                    // out, shown a toast and sent to login.
                    if(u != null) {
                        globalVariable.user = u;
                        // The service is started only when the handler is not yet bound to it.
                        if(!globalVariable.mBound){
                            initiateservice();
                        }
                    }
                    else{
                        firebaseMethods.signout();
                        Toast toast = Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT);
                        toast.show();
                        Intent i = new Intent(mContext, user_login.class);
                        startActivity(i);
                        finish();
                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.d(TAG, databaseError.getMessage());
                }
            });

        }

    }


    public void initiateservice(){
        Logger.d(TAG, "in initiateservice");
        if(globalVariable != null){
            Logger.d(TAG, "mBound : " + String.valueOf(globalVariable.mBound));
            Logger.d(TAG, "isMyServiceRunning: " + String.valueOf(globalVariable.isMyServiceRunning(MyService.class)));

            // The local database is initialised before the user check, so it happens even when no
            // service is started.
            extract_box_helper ehelper = new extract_box_helper(LoaderActivity.this);
            ehelper.initialize_localDB();
            if(globalVariable.user != null) {
                Logger.d(TAG, "starting config");
                try {
                    Intent service_intent = new Intent(LoaderActivity.this, Config_App.class);
                    service_intent.putExtra("reauthenticate", reauthenticate);
                    startService(service_intent);

                } catch (Exception e) {
                    // On failure, the message is passed to AvoidNPE.onNullValue under the
                    // "loaderActivity_initiateservice" key, along with the handler and its playbox
                    // activity, either of which may be null.
                    Activity activity = null;
                    ServiceHandler g = null;
                    if(globalVariable != null){
                        g = globalVariable;
                        activity = g.playbox;
                    }
                    new AvoidNPE().onNullValue("loaderActivity_initiateservice", mContext, activity, g, e.getMessage());
                }
            }
        }
    }

}
