/*
 * Runs the main screen: a navigation drawer, a pager showing the level list, and a sliding-up
 * panel that holds either a player or an instructions page. State is shared with the rest of the
 * app through the application object cast to ServiceHandler, which this activity fills with level
 * details, screen size in dp and the current Player fragment. onCreate wires the drawer, the level
 * list and the panel listener; onStart then chooses player or instructions from the service state
 * and syncs the player controls with the panel position. The panel listener and onBackPressed keep
 * the panel, the drawer and the player's play/pause action in step.
 */
package com.brimevex.android.greword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.SectionsStatePagerAdapter;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.fragments.Instructions;
import com.brimevex.android.greword.fragments.LevelList;
import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.profile.user_login;

import java.util.ArrayList;

/**
 * Also handles drawer menu clicks itself, which is why it implements the navigation listener and
 * registers this in onCreate.
 */
public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity";
    private Context mContext = MainActivity.this;
    DrawerLayout drawer;
    TextView username,email;
    SlidingUpPanelLayout slidingLayout;
    RelativeLayout action_bar;
    ServiceHandler globalVariable;
    ImageButton pp_action;
    /**
     * Comes from the launching intent's "alert" extra and defaults to false when the extra is
     * absent.
     */
    boolean alert_user_message;
    /**
     * Stays null until addplayer runs, so anything that touches it must first check for null or
     * run after onStart's player branch.
     */
    Player playerFragment;
    private ViewPager mListViewPager;
    private ViewPager mPlayerViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_combined);
        Logger.d(TAG, "onCreate: Started.");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer=findViewById(R.id.drawer_layout);
        View headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.UserName);
        email = headerView.findViewById(R.id.UserEmail);
        slidingLayout =findViewById(R.id.sliding_layout);
        action_bar = findViewById(R.id.action_bar_id);

        // The cast only succeeds if the app's application class is ServiceHandler; every later
        // read or write of shared state goes through this object.
        globalVariable =(ServiceHandler) getApplicationContext();
        Logger.d(TAG, "gv created");
        globalVariable.MainActivityloaded=true;
        // Published once here so other screens can read level_details from the shared object
        // rather than rebuilding it.
        globalVariable.level_details =get_level_details();

        mListViewPager = findViewById(R.id.Listcontainter);
        setupViewPager(mListViewPager);

        alert_user_message =getIntent().getBooleanExtra("alert",false);
        // When set, the dialog's OK button signs the user out.
        if(alert_user_message) alert_user();

        // Registered once in onCreate, but it reads playerFragment on each callback, so it sees
        // the fragment that onStart creates later.
        slidingLayout.addPanelSlideListener(onSlideListener());
    }




    @Override
    protected void onStart() {
        // Runs on every return to the screen, so the drawer header, screen size and box state are
        // refreshed each time the activity becomes visible.
        setUserDetails();
        if(globalVariable.user_session!=null)  Logger.d(TAG,globalVariable.user_session);
        // A player is shown when the service is bound or text is already loaded; otherwise the
        // panel shows instructions.
        if(globalVariable.getmbound() || globalVariable.text_loaded) {
            addplayer();
            // Must follow addplayer, which creates playerFragment; calling it first would act on a
            // null or stale fragment.
            playerFragment.InstantiatePlayer();
            slidingLayout.setEnabled(true);

            // The boolean passed is the opposite of isPlaying().
            if (globalVariable.isPlaying()) globalVariable.changecontrolsUI(false,0);
            else globalVariable.changecontrolsUI(true,0);

            // The play/pause action is hidden while the panel is expanded and shown while it is
            // collapsed, matching the slide listener below.
            if(slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) playerFragment.toggle_pp_action_visibility(false);
            else playerFragment.toggle_pp_action_visibility(true);
        }
        else {
            mPlayerViewPager = findViewById(R.id.Playercontainter);
            setupInstructionViewPager(mPlayerViewPager);
            // Disabling the panel stops the user from dragging the instructions page up.
            slidingLayout.setEnabled(false);
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then collapses an expanded panel, and only otherwise sends
        // the user to the home screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else if(slidingLayout!=null &&slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else  {
            // Starts the launcher's home screen in a new task before finishing this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG,"MainActivity : onDestroy called");

        super.onDestroy();
    }

    public void alert_user(){
        // The dialog is built with the myDialog style through a ContextThemeWrapper instead of the
        // activity's own theme.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setTitle("Hey Sparky, you made too many request!!");
        builder.setMessage("Are you sure you are not a robot? we are blocking you for some time now. Goodbye!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                globalVariable.signout();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The header is filled only when a user object exists, but the screen size and box state are
     * updated either way.
     */
    private void setUserDetails(){
        User  user=globalVariable.user;
        if(user!=null){
            Logger.d(TAG,"in setUserDetails: "+user.toString());
            username.setText(user.getUser_name());
            email.setText(user.getEmail());
        }

        getScreenSize();
        FirebaseMethods firebaseMethods =new FirebaseMethods(mContext);
        firebaseMethods.getBoxState();
    }

    public void ToggleDrawer(){
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else drawer.openDrawer(Gravity.START);
    }


    private SlidingUpPanelLayout.PanelSlideListener onSlideListener(){
        return new SlidingUpPanelLayout.PanelSlideListener(){

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // playerFragment is null when onStart chose the instructions page, so panel
                // changes are ignored then.
                if(playerFragment!=null){
                    // Only EXPANDED and COLLAPSED change the player; intermediate states such as
                    // dragging are ignored.
                    if(newState== SlidingUpPanelLayout.PanelState.EXPANDED){
                        playerFragment.toggle_pp_action_visibility(false);
                        playerFragment.changePPstate();
                    }
                    if(newState== SlidingUpPanelLayout.PanelState.COLLAPSED){
                        playerFragment.toggle_pp_action_visibility(true);
                        playerFragment.changePPstate();
                    }
                }
            }
        };
    }

    /**
     * Converts the display size from pixels to dp; for example, a width of 1080 px at density 3.0
     * gives 360 dp.
     */
    private void getScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = getResources().getDisplayMetrics().density;

         float dpHeight = metrics.heightPixels / density;
         float dpWidth  = metrics.widthPixels / density;

        globalVariable.screenW=dpWidth;
        globalVariable.screenH=dpHeight;
    }

    private void setupViewPager(ViewPager viewPager){
        SectionsStatePagerAdapter adapter= new SectionsStatePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LevelList(),"LevelList");
        viewPager.setAdapter(adapter);
    }

    /**
     * Each call makes a new Player and a new adapter, and replaces the shared player reference
     * with the new fragment.
     */
    private void setupPlayerViewPager(ViewPager viewPager){
        SectionsStatePagerAdapter adapter= new SectionsStatePagerAdapter(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        // The "parent" argument identifies this activity to the Player fragment.
        bundle.putString("parent", "MainActivity");

        playerFragment =new Player();
        playerFragment.setArguments(bundle);
        adapter.addFragment(playerFragment,"Player");
        viewPager.setAdapter(adapter);
        globalVariable.player=playerFragment;
    }

    private void setupInstructionViewPager(ViewPager viewPager){
        SectionsStatePagerAdapter adapter= new SectionsStatePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Instructions(),"Instructions");
        viewPager.setAdapter(adapter);

    }

    /**
     * Public so the player panel can be filled from outside onStart as well.
     */
    public void addplayer(){
        mPlayerViewPager = findViewById(R.id.Playercontainter);
        setupPlayerViewPager(mPlayerViewPager);

    }

    public void slideupplayer(){
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }


    /**
     * Returns true in every case, so the selected item is always treated as handled and the drawer
     * is closed after each choice.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Greword");
                String sAux = "Checkout Greword !!!  It can facilitate learning vocabulary without requiring dedicated time from our daily schedule. \n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.brimevex.android.greword \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch(Exception e) {
            }
        } else if (id == R.id.nav_signout) {
            globalVariable.signout();
            startActivity(new Intent(mContext, user_login.class));
            // finish() removes this screen so back from the login screen does not return to it.
            finish();
        }else if(id==R.id.savedWords){
            // Saved words require a signed-in user; without one only a short toast is shown.
            if(globalVariable.user!=null) startActivity(new Intent(mContext, SavedWords.class));
            else{
                String alert_message ="User needs to be logged in for using this feature";
                Toast.makeText(mContext,alert_message,Toast.LENGTH_SHORT).show();
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Builds a fixed list of four entries, each a two-string list, in the order they are added; it
     * does not read any external source.
     */
    protected ArrayList<ArrayList<String>> get_level_details() {
        ArrayList<ArrayList<String>> level_details = new ArrayList<>();
        ArrayList<String> one = new ArrayList<>();
        one.add("20");
        one.add("333");
        level_details.add(one);

        ArrayList<String> two = new ArrayList<>();
        two.add("29");
        two.add("650");
        level_details.add(two);

        ArrayList<String> three = new ArrayList<>();
        three.add("35");
        three.add("1067");
        level_details.add(three);

        ArrayList<String> four = new ArrayList<>();
        four.add("42");
        four.add("1686");
        level_details.add(four);

        Logger.d(TAG,"level_details :"+level_details.toString());
        return level_details;
    }


}
