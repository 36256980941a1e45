/*
 * Shows one word with its meaning and example from maps held by the ServiceHandler application
 * object, and lets the user step through the words, toggle playback, search the web for the word
 * and save it to a named list. The word maps and the current position are read from that shared
 * object in onCreate, and each change of word writes the new position back to it. Pressing back
 * loads an interstitial ad and calls play on the application object once the ad is closed. Saving
 * opens a reused dialog that lists the user's word lists, and the chosen list name goes to
 * FirebaseMethods.
 */
package com.brimevex.android.greword;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ohoussein.playpause.PlayPauseView;
import com.brimevex.android.greword.Utils.AvoidNPE;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.models.saved_wordlist;
import com.brimevex.android.greword.profile.user_login;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Also acts as the navigation drawer's item listener, registered on the NavigationView in
 * onCreate.
 */
public class WordActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "WordActivity";

    TextView username,email;
    TextView wordLabel,meaningLabel,exampleLabel;
    ImageButton prev,next,action_options,search,save;
    /**
     * These hold the entry on screen; index is its position in meaningMap's key order and is kept
     * equal to globalVariable.word_index.
     */
    String word,meaning,example;
    int index;
    PlayPauseView pp;
    ServiceHandler globalVariable;
    InterstitialAd mInterstitialAd;
    DrawerLayout drawer;
    /**
     * Both maps are the application object's own references, and entries line up by position, so
     * one index picks a word, its meaning and its example.
     */
    LinkedHashMap<String,String> meaningMap, exampleMap;
    /**
     * One Dialog is reused for every save; saveWord resets its content view and rebuilds its rows
     * each time it opens.
     */
    Dialog listDialog;
    ImageButton closePopup, newList;
    EditText newListName;
    FirebaseMethods firebaseMethods ;
    private Context mContext=this;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_combined);

        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawer = findViewById(R.id.drawer_layout);
        View headerView =  navigationView.getHeaderView(0);

        username=headerView.findViewById(R.id.UserName);
        email=headerView.findViewById(R.id.UserEmail);

        globalVariable = (ServiceHandler) getApplicationContext();
        meaningMap=globalVariable.meaning ;
        exampleMap=globalVariable.example;

        // If either map is missing, AvoidNPE is handed the case and none of the word views,
        // buttons or click listeners below are set up.
        if(meaningMap == null || exampleMap == null ){
            new AvoidNPE().onNullValue("WordActivity_oncreate",mContext,this,globalVariable,"NPE:meaning||example");
        }
        else{

            index=globalVariable.word_index;

            Logger.d(TAG,"h1 : "+meaningMap.toString());
            Logger.d(TAG,"h2 : "+exampleMap.toString());
            Logger.d(TAG,String.valueOf(index));

            wordLabel=findViewById(R.id.textView);
            meaningLabel=findViewById(R.id.textView2);
            exampleLabel=findViewById(R.id.textView3);

            listDialog = new Dialog(mContext);

            pp = findViewById(R.id.play_pause_view);
            prev=findViewById(R.id.prev);
            next=findViewById(R.id.next);
            search=findViewById(R.id.search);
            save=findViewById(R.id.save);
            action_options=findViewById(R.id.action_options);
            firebaseMethods = new FirebaseMethods(mContext);
            // "current" leaves index as read from the application object, so the first render
            // shows the word last recorded there.
            changeword("current");

            // The ad is only created and configured here; loading happens in onBackPressed.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            action_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG,"action_options onclick");
                    ToggleDrawer();
                }
            });

            pp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG,"pp onclick");
                    // The handler is toggled first so that changePPstate reads the new playing
                    // state when it redraws the button.
                    globalVariable.manipulate_handler();
                    changePPstate();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG,"next onclick");
                    changeword("next");
                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG,"prev onclick");
                    changeword("prev");
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The word is read back from the label, so the search uses the trimmed text on
                    // screen.
                    word = wordLabel.getText().toString();
                    searchWeb(word);
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving needs a signed-in user in globalVariable.user; addWord later reads
                    // that user without a check.
                    if(globalVariable.user == null){
                        Toast.makeText(mContext, "User needs to be logged in for using this feature",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        saveWord();
                    }

                }
            });
        }
    }

    @Override
    protected void onStart() {

        // Runs on every start, not only on creation, so the drawer header follows whatever user
        // the application object holds now.
        setUserDetails();

        // changePPstate reads isPlaying itself, so the button matches the service state.
        changePPstate();

        // Cleared so the application object knows no interstitial is pending while this screen is
        // visible.
        globalVariable.adshown=false;

        super.onStart();
    }

    public void onBackPressed() {

        // slideup is set just before it is tested, so the ad branch runs on every back press made
        // while the drawer is closed.
        globalVariable.slideup=true;

        // With the drawer open, back only closes it and the activity stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else{

            if(globalVariable.slideup){

                AdRequest adrequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adrequest);
                globalVariable.adshown=true;

                // paused_by_user records whether playback had already stopped when the user left:
                // playing gives false, stopped gives true.
                if(globalVariable.isPlaying()) globalVariable.paused_by_user=false;

                else globalVariable.paused_by_user=true;

                // The ad is shown as soon as it finishes loading, and closing it calls play on the
                // application object.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                    @Override
                    public void onAdClosed() {
                        if(globalVariable!=null) globalVariable.play();
                        super.onAdClosed();
                    }
                });
            }
            // Default back handling runs straight away, while the ad request is still loading.
            super.onBackPressed();
        }
    }

    /**
     * "next" and "prev" move by one, clamped to the map's range; any other string keeps index.
     * With 10 words, next at index 9 stays at 9 and prev at 0 stays at 0. The key, meaning and
     * example at that position are trimmed into the labels and the index is stored back on the
     * application object. Needs a non-empty meaningMap and an exampleMap with at least as many
     * entries.
     */
    public void changeword(String direction){

        if(direction.equals("next")) index=Math.min(meaningMap.size() - 1,index+1);
        else if(direction.equals("prev")) index=Math.max(0,index-1);

        word=getElementKeyByIndex(meaningMap,index);
        meaning=getElementByIndex(meaningMap,index);
        example=getElementByIndex(exampleMap,index);

        wordLabel.setText(word.trim());
        meaningLabel.setText(meaning.trim());
        exampleLabel.setText(example.trim());

        globalVariable.word_index=index;
    }

    /**
     * Does nothing unless the application object reports mBound. buttonpause and the argument to
     * changeui are both the inverse of isPlaying: true while stopped, false while playing.
     */
    public void changePPstate(){

        if(globalVariable != null && globalVariable.mBound){
            if(globalVariable.isPlaying()){
                globalVariable.buttonpause=false;
                changeui(false);
            }
            else{
                globalVariable.buttonpause=true;
                changeui(true);
            }
        }
    }

    /**
     * Passes b straight to the play/pause view; the null check covers starts where onCreate
     * skipped binding pp because a map was missing.
     */
    public void changeui(boolean b){
        Logger.d(TAG,"in changeUI:"+ String.valueOf(b));

        if(pp!=null) {
            if (b) pp.change(true);
            else pp.change(false);
        }
    }

    /**
     * Shows the ad only if loading has finished; otherwise the call has no effect.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Both helpers copy the key set into an array on each call and rely on LinkedHashMap keeping
     * insertion order, so a position always maps to the same entry; index must lie from 0 to size
     * minus 1.
     */
    public String getElementByIndex(LinkedHashMap m, int index)
    {
        return m.get(m.keySet().toArray()[index]).toString();
    }
    public String getElementKeyByIndex(LinkedHashMap m, int index)
    {
        return  m.keySet().toArray()[index].toString();
    }

    /**
     * With no user the header keeps whatever text it already had.
     */
    private void setUserDetails(){
        User user = globalVariable.user;
        if(user != null) {
            Logger.d(TAG, "in setUserDetails: " + user.toString());
            username.setText(user.getUser_name());
            email.setText(user.getEmail());
        }
    }

    /**
     * Closes an open drawer, and opens a closed one.
     */
    public void ToggleDrawer(){
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else drawer.openDrawer(GravityCompat.START);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Any exception from building or starting the share chooser is swallowed, so the drawer
        // still closes below.
        if (id == R.id.nav_share) {

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Greword");
                    String sAux = "Checkout Greword !!!  It can facilitate learning vocabulary without requiring dedicated time from our daily schedule.\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.brimevex.android.greword \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {

                }
        }
        else if (id == R.id.nav_signout) {
            // Signs out, opens the login screen and finishes this activity, so back does not
            // return here.
            globalVariable.signout();
            Intent intent = new Intent(mContext, user_login.class);
            startActivity(intent);
            finish();

        }
        else if (id == R.id.savedWords) {
            if(globalVariable.user == null ){
                Toast.makeText(mContext, "User needs to be logged in for using this feature",Toast.LENGTH_SHORT).show();
            }
            else{

                Intent i = new Intent(mContext, SavedWords.class);
                startActivity(i);
            }
        }

        // Every branch falls through to close the drawer and returns true to mark the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void searchWeb(String word){

        // The word is the search query; the flags make the search open in a new task.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, word);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);

    }

    /**
     * Builds the save dialog from the user's lists. Rows are numbered from 1 and each row's view
     * id is set to its number, so its click handler can strip the prefix: row 2 for list "Verbs"
     * reads "2. Verbs", and removing "2. " gives "Verbs". Returns the constant "default".
     */
    private String saveWord(){

        listDialog.setContentView(R.layout.list_popup);
        saved_wordlist savedList = new saved_wordlist(globalVariable);
        final ArrayList<String> list = savedList.getUserWordLists();
        Logger.d(TAG,list.toString());

        LinearLayout layout = listDialog.findViewById(R.id.dynamic);
        closePopup = listDialog.findViewById(R.id.closeWordDialog);
        newList = listDialog.findViewById(R.id.ad_new_list);
        newListName = listDialog.findViewById(R.id.new_listname);

        // Prefills the new-list field, so a tap on the add button without typing saves to a list
        // named "Default".
        newListName.setText("Default");

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listDialog.dismiss();
            }
        });
        newList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String str = newListName.getText().toString().trim();
                if(str.length() == 0){
                    Toast.makeText(mContext, "Please enter valid listname",Toast.LENGTH_SHORT).show();
                }
                else if(list.size() >= 5){
                    Toast.makeText(mContext, "User can have max 5 custom list",Toast.LENGTH_SHORT).show();
                }
                else{

                    addWord(str);
                    listDialog.dismiss();
                }
            }
        });

        // Clears rows left from an earlier opening, since the dialog and its layout are reused.
        layout.removeAllViews();
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int curr = 1;
        for (String s : list){

            final TextView t = new TextView(mContext);

            t.setText(
                    String.valueOf(curr).concat(". ".concat(s))
            );
            t.setId(curr);
            t.setTypeface(Typeface.createFromAsset(getAssets(), "robotoregular.ttf"));
            t.setTextSize(20);
            t.setBackgroundResource(R.drawable.label_bg);

            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // strip the "N. " numbering to get back the list name
                    String str = t.getText().toString().replace(
                            String.valueOf(t.getId()).concat(". "),""
                    );
                    addWord(str);
                    listDialog.dismiss();
                }
            });

            layout.addView(t,params);
            curr=curr+1;
        }
        // A transparent window background is set only on KitKat and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        listDialog.show();
        return "default";
    }

    /**
     * Sends the labels' current text, not the fields, to FirebaseMethods under the given list
     * name; the toast shows only when saveWord returns true, and a false result shows nothing.
     */
    void addWord(String listname){
        Logger.d(TAG,globalVariable.user.toString());
        if(
                firebaseMethods.saveWord(
                        listname,
                        wordLabel.getText().toString(),
                        meaningLabel.getText().toString(),
                        exampleLabel.getText().toString()
                )
        ) Toast.makeText(mContext, "Word added to your list",Toast.LENGTH_SHORT).show();
    }
}
