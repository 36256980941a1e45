/*
 * Shows a drawer screen with a box list pager on top and, under a sliding-up panel, either a
 * Player page or an Instructions page. It reads a level and a boxes string from the launching
 * intent, and public getters return them along with the shared ServiceHandler. onCreate builds the
 * list, and builds the Player as well when the service is already bound. onStart then either
 * readies that Player and syncs its controls with playback, or shows Instructions and disables the
 * panel. addplayer can attach the Player later, and slideupplayer then enables the panel and
 * passes false to the box list's alter_progressbar.
 */
package com.brimevex.android.greword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.SectionsStatePagerAdapter;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.fragments.BoxList;
import com.brimevex.android.greword.fragments.Instructions;
import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.profile.user_login;

public class BoxActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = "BoxActivity";
    private Context mContext = this;
    boolean from_main = false;
    /**
     * The application object cast to ServiceHandler; it holds the state that LoaderActivity also
     * reads, such as the bound flag, the slideup flag, the cached user and the current player
     * reference.
     */
    ServiceHandler globalVariable;
    DrawerLayout drawer;
    /**
     * Filled in onCreate from the launching intent's "boxes" and "level" extras, and returned
     * unchanged by getBoxes and getLevel.
     */
    String boxes;
    int level;
    private DatabaseReference myRef;
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private FirebaseMethods firebaseMethods;
    TextView username, email;
    private ViewPager mListViewPager;
    private ViewPager mPlayerViewPager;
    private SectionsStatePagerAdapter mSectionsStatePagerAdapter;
    BoxList boxList;
    /**
     * Null until setupPlayerViewPager runs, so onStart and the panel listener check it before
     * using it.
     */
    Player playerFragment;
    SlidingUpPanelLayout slidingLayout;
    ImageButton pp_action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_activity_combined);
        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the launching intent must carry extras; a missing
        // "level" reads as 0 and a missing "boxes" as null.
        level = extras.getInt("level");
        boxes = extras.getString("boxes");
        // The cast requires the application class declared for this app to be ServiceHandler.
        globalVariable = (ServiceHandler) getApplicationContext();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer_layout);
        // The drawer's first header view holds the name and email fields that setUserDetails
        // fills.
        View navigation_header = navigationView.getHeaderView(0);
        username = navigation_header.findViewById(R.id.UserName);
        email = navigation_header.findViewById(R.id.UserEmail);

        mSectionsStatePagerAdapter = new SectionsStatePagerAdapter(getSupportFragmentManager());
        mListViewPager = findViewById(R.id.Listcontainter);
        setupViewPager(mListViewPager);

        mAuth = FirebaseAuth.getInstance();
        // This runs only after the header TextViews are found, because setUserDetails writes into
        // them.
        setUserDetails();

        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(onSlideListener());
        // Reset on every creation, so slideupplayer collapses the panel unless something sets
        // slideup to true before it runs.
        globalVariable.slideup = false;
        // The Player fragment is only created when the service is already bound; otherwise
        // playerFragment stays null until addplayer() is called.
        if(globalVariable.getmbound()){
            addplayer();
        }
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "onstart slideup:" +String.valueOf(globalVariable.slideup));
        // If bound or text-loaded but playerFragment is still null, neither Player nor
        // Instructions is set up here.
        if(globalVariable.mBound || globalVariable.text_loaded){
            if(playerFragment!=null) {
                playerFragment.InstantiatePlayer();
                globalVariable.player = playerFragment;
                slidingLayout.setEnabled(true);
                // Playback resumes only when an ad has already been shown and the user did not
                // pause it. The controls update below then reflects the resulting state: it passes
                // false while playing, true otherwise, and 0 as the second argument in both cases.
                if(globalVariable.adshown && !globalVariable.paused_by_user){
                    globalVariable.play();
                }
                if (globalVariable.isPlaying()) {
                    globalVariable.changecontrolsUI(false, 0);
                }
                else{
                    globalVariable.changecontrolsUI(true, 0);
                }
            }
        }
        else {
            mPlayerViewPager = findViewById(R.id.Playercontainter);
            setupInstructionViewPager(mPlayerViewPager);
            slidingLayout.setEnabled(false);
        }
        super.onStart();
    }


    /**
     * Copies the cached user's name and email into the drawer header; with no cached user the
     * header keeps its layout text.
     */
    private void setUserDetails(){
        User user = globalVariable.user;
        if(user != null) {
            Logger.d(TAG, user.toString());
            username.setText(user.getUser_name());
            email.setText(user.getEmail());
        }
    }

    private SlidingUpPanelLayout.PanelSlideListener onSlideListener() {
        return new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // playerFragment is null while only Instructions are shown, so panel changes are
                // ignored then.
                if(playerFragment!=null) {
                    // Passes false on EXPANDED and true on COLLAPSED; every other panel state
                    // leaves the button as it was.
                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        playerFragment.toggle_pp_action_visibility(false);
                    }
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        playerFragment.toggle_pp_action_visibility(true);
                    }
                }
            }
        };
    }

    public void ToggleDrawer(){
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(Gravity.START);
        }
    }

    /**
     * Back first closes an open drawer, then collapses an expanded player panel, and leaves the
     * activity only when neither applies.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else {
            super.onBackPressed();
        }
    }



    private void setupViewPager(ViewPager viewPager){
        // Wraps a new BoxList in a one-page adapter and keeps the reference so that slideupplayer
        // can reach it later.
        SectionsStatePagerAdapter adapter = new SectionsStatePagerAdapter(getSupportFragmentManager());
        boxList = new BoxList();

        adapter.addFragment(boxList, "BoxList");
        viewPager.setAdapter(adapter);
    }

    private void setupPlayerViewPager(ViewPager viewPager){
        SectionsStatePagerAdapter adapter = new SectionsStatePagerAdapter(getSupportFragmentManager());
        // The "parent" argument passes this activity's TAG to the Player.
        Bundle bundle = new Bundle();
        bundle.putString("parent", TAG);
        playerFragment = new Player();
        playerFragment.setArguments(bundle);

        adapter.addFragment(playerFragment, "Player");
        viewPager.setAdapter(adapter);

        // Published on the shared handler so that code holding globalVariable reaches the live
        // Player.
        globalVariable.player = playerFragment;
    }

    /**
     * Puts a single Instructions page in the panel's pager; onStart uses it when the service is
     * neither bound nor has text loaded.
     */
    private void setupInstructionViewPager(ViewPager viewPager){
        SectionsStatePagerAdapter adapter = new SectionsStatePagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new Instructions(), "Instructions");
        viewPager.setAdapter(adapter);
    }


    public ServiceHandler getServiceHandler(){
        return globalVariable;
    }
    public int getLevel() { return level;}
    public String getBoxes() { return boxes;}

    /**
     * Attaches the Player to the panel pager and replaces any adapter it had, such as the
     * Instructions one.
     */
    public void addplayer(){
        mPlayerViewPager = findViewById(R.id.Playercontainter);
        setupPlayerViewPager(mPlayerViewPager);
    }

    /**
     * The panel is enabled first because onStart disables it while Instructions are shown; boxList
     * is never null here, since onCreate always creates it.
     */
    public void slideupplayer(){
        slidingLayout.setEnabled(true);
        if(globalVariable.slideup){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        boxList.alter_progressbar(false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

         // Sends a plain-text share through the system chooser.
         if (id == R.id.nav_share) {
             try{
                 Intent i = new Intent(Intent.ACTION_SEND);
                 i.setType("text/plain");
                 i.putExtra(Intent.EXTRA_SUBJECT, "Greword");
                 String sAux = "Checkout Greword !!!  It can facilitate learning vocabulary without requiring dedicated " +
                         "time from our daily schedule.\n\n";
                 sAux = sAux + "https://play.google.com/store/apps/details?id=com.brimevex.android.greword \n\n";
                 i.putExtra(Intent.EXTRA_TEXT, sAux);
                 startActivity(Intent.createChooser(i, "choose one"));
             }
             catch(Exception e){ }

        } else if (id == R.id.nav_signout) {
            // Clears the session through the handler, opens login and finishes, so Back cannot
            // return to this screen.
            globalVariable.signout();
            Intent i = new Intent(mContext, user_login.class);
            startActivity(i);
            this.finish();

        } else if(id == R.id.savedWords) {
            // Saved words need a cached user profile; without one, only a toast appears.
            if(globalVariable.user!=null){
                Intent i = new Intent(mContext, SavedWords.class);
                startActivity(i);
            }else{
                Toast toast = Toast.makeText(mContext,"User needs to be logged in" +
                        " for using this feature", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        // The drawer closes after any item, and returning true marks the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
