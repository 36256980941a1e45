/*
 * Shows the signed-in user's saved word lists in a RecyclerView, with the same drawer and header
 * as the main screen. onCreate reads the shared ServiceHandler object and creates the outer list
 * adapter only when the saved word list map has at least one entry. Back presses are offered to
 * that adapter first; when it does not handle them the user is sent back to MainActivity, and with
 * no adapter the drawer or the default back action is used.
 */
package com.brimevex.android.greword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.WordlistOuterRecycler;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.profile.user_login;

import java.util.HashMap;

public class SavedWords extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "SavedWords";
    private Context mContext = SavedWords.this;
    DrawerLayout drawer;
    TextView username,email;
    ImageButton action_options;
    RecyclerView recyclerView;
    WordlistOuterRecycler recyclerOuterAdapter;
    ServiceHandler globalVariable;
    /**
     * Nested map keyed by string, copied from the user's saved word list when it is not empty.
     */
    HashMap<String,HashMap<String ,String > > sortedsavedWords;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savewords_combined);
        Logger.d(TAG, "onCreate: Started.");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer=findViewById(R.id.drawer_layout);
        View headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.UserName);
        email = headerView.findViewById(R.id.UserEmail);
        action_options=findViewById(R.id.action_options);

        recyclerView=findViewById(R.id.dynamic);

        globalVariable=(ServiceHandler) getApplicationContext();
        // When the saved list is null or empty no adapter is created, so recyclerOuterAdapter
        // stays null and back handling falls to the drawer branch.
        if(globalVariable.user.getsaved_wordlist()!=null && globalVariable.user.getsaved_wordlist().size()>=1){
            sortedsavedWords=globalVariable.user.getsaved_wordlist();

            // The adapter receives the shared object rather than sortedsavedWords, so it reads the
            // saved words from there.
            recyclerOuterAdapter=new WordlistOuterRecycler(mContext,globalVariable);
            recyclerView.setAdapter(recyclerOuterAdapter);
        }

        // The toolbar button opens or closes the drawer.
        action_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG,"action_options onclick");
                ToggleDrawer();
            }
        });
    }

    @Override
    protected void onStart() {
        // Refreshes the drawer header each time the screen becomes visible.
        setUserDetails();
        super.onStart();
    }

    @Override
    public void onBackPressed() {

        if (recyclerOuterAdapter != null) {

            // A false result means the adapter had nothing to go back from, so MainActivity is
            // started and this screen finishes; a true result means the adapter consumed the
            // press.
            if(recyclerOuterAdapter.onbackpressed()==false){
                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
                finish();
            }
            Logger.d(TAG, "handling on back pressed ");


        }
        else{
            // Reached only when there is no adapter; the drawer is closed before the default back
            // action is used.
            if(drawer!=null && drawer.isDrawerOpen(Gravity.START)){
                drawer.closeDrawer(Gravity.START);
            }
            else super.onBackPressed();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Greword");
                String sAux = "Checkout Greword !!!  It can facilitate learning vocabulary without requiring dedicated time from our daily schedule.\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.brimevex.android.greword \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch(Exception e) {
            }
        } else if (id == R.id.nav_signout) {
            globalVariable.signout();
            startActivity(new Intent(mContext, user_login.class));
            // finish() keeps this screen off the back stack after signing out.
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void ToggleDrawer(){
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else drawer.openDrawer(Gravity.START);
    }


    private void setUserDetails(){
        User user=globalVariable.user;
        if(user!=null){
            Logger.d(TAG,"in setUserDetails: "+user.toString());
            username.setText(user.getUser_name());
            email.setText(user.getEmail());
        }
    }




}
