/*
 * Drives the player screen of a word box. It reads shared playback and word state from the
 * application object, shows the box name and a play/pause control, and lists the box's words as
 * tappable labels. Loading runs as two chained background tasks: readtextfile waits for the word
 * list and the meaning/example maps, then starts getdata, which loads the box sound through
 * extract_box_helper using the pending restart flag. While loading, block_controls swaps the
 * play/pause view for a spinner and disables the buttons. Shuffle and sort only set flags on the
 * shared object and rerun the same load chain.
 */
package com.brimevex.android.greword.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ohoussein.playpause.PlayPauseView;
import com.brimevex.android.greword.BoxActivity;
import com.brimevex.android.greword.MainActivity;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.Utils.AvoidNPE;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.extract_box_helper;
import com.brimevex.android.greword.WordActivity;
import com.brimevex.android.greword.services.MyService;

import java.util.LinkedHashMap;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The hosting activity passes its own name in the "parent" argument. The button icon follows the
 * service's playing state through the shared buttonpause flag, where true means the control shows
 * play.
 */
public class Player extends Fragment {

    private static final String TAG = "PlayerFragment";

    //stuff of ui
    TextView boxname;
    /**
     * Cleared and refilled by readtextfile with one label per word on every load.
     */
    LinearLayout dynamiclayout;
    TextView word;
    ProgressBar pp_loader;
    /**
     * Running count of word labels, also used as each label's view id.
     */
    int i;
    Typeface montserrat;
    Typeface ruluku;
    LinearLayout playerheader;
    LinearLayout action_bar_overlayed;
    ImageButton action_options;
    TextView action_boxname;
    RelativeLayout actionbar;
    /**
     * Name of the hosting activity, compared with "MainActivity" and "BoxActivity" to choose the
     * cast when calling into it.
     */
    String Parent;

    //miscs
    boolean fileincache;

    //mp3data
    String url;
    String file_url;
    String filepath;
    /**
     * Copy of the shared restart flag, taken when the view is created.
     */
    int restartsound;

    //wordinputstuff
    LinkedHashMap<String, String> meaning;
    LinkedHashMap<String, String> example;

    //just stuff
    Activity parent_activity;
    ImageButton shuffle,sort;
    /**
     * Local copy of the bound flag taken in onCreateView. getdata tests this copy, while
     * changePPstate reads the shared one.
     */
    boolean mBound = true;
    MyService mService;
    ImageButton forward,rewind;
    PlayPauseView pp;
    /**
     * Recreated in each task's onPreExecute, before that task's background work uses it.
     */
    extract_box_helper getter;
    ServiceHandler globalVariable;
    CountDownTimer toastCountDown;
    protected FragmentActivity mActivity;
    /**
     * Set true when block_controls unblocks the buttons and false while they are blocked.
     */
    boolean resourcefree;
    ImageButton pp_action;
    private Toast mToastToShow;
    int shufflenumber = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_player, container, false);

        // The fragment needs arguments holding a "parent" string, and they are read before any
        // view is set up.
        Parent = this.getArguments().getString("parent");

        shufflenumber = new Random().nextInt() % 3 + 1;

        LinearLayout footer_parent = view.findViewById(R.id.footer_parent);
        footer_parent.setVisibility(View.VISIBLE);

        // parent_activity is set in onAttach, which the framework calls before onCreateView, so it
        // is available here. The application context must be a ServiceHandler for this cast to
        // succeed.
        globalVariable = (ServiceHandler)parent_activity.getApplicationContext();
        url = globalVariable.playurl;
        filepath = globalVariable.fileurl;
        restartsound = globalVariable.restart;
        mBound = globalVariable.getmbound();
        mService = globalVariable.getservice();

        pp = view.findViewById(R.id.play_pause_view);
        pp_action = view.findViewById(R.id.play_pause_action_bar);
        pp_loader = view.findViewById(R.id.pp_progress_bar);
        shuffle = view.findViewById(R.id.b_shuffle);
        sort = view.findViewById(R.id.sorted);
        forward = view.findViewById(R.id.forward);
        rewind = view.findViewById(R.id.rewind);
        boxname = view.findViewById(R.id.boxname);
        dynamiclayout = view.findViewById(R.id.dynamic);
        playerheader = view.findViewById(R.id.player_action_bar);
        action_bar_overlayed = view.findViewById(R.id.action_bar_overlayed);
        action_options = view.findViewById(R.id.action_options);
        action_boxname = view.findViewById(R.id.action_boxname);
        // Starts with the play/pause view showing and the spinner hidden; block_controls swaps the
        // two while a load runs.
        pp_loader.setVisibility(View.INVISIBLE);
        pp.setVisibility(View.VISIBLE);

        // Runs after the views are found, so the box name and icon show the current shared state.
        InstantiatePlayer();

        /* ui */

        action_options.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Opens the drawer of whichever activity hosts the fragment. Any other parent
                // value makes the button do nothing.
                Logger.d(TAG,Parent);
                if (Parent.equals("MainActivity"))
                    ((MainActivity)getActivity()).ToggleDrawer();
                else if (Parent.equals("BoxActivity")){
                    ((BoxActivity)getActivity()).ToggleDrawer();
                }

            }
        });

        pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG,"pp onclick : calling manipulate handler");
                // Both play/pause buttons hand the toggle to the shared handler, then re-read the
                // playing state instead of flipping the icon themselves.
                globalVariable.manipulate_handler();
                changePPstate();
            }
        });

        pp_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG,"pp_action onclick : calling manipulate handler");
                globalVariable.manipulate_handler();
                changePPstate();
            }
        });

        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block_controls(true);
                globalVariable.rewindby10();
                // After seeking, the icon is corrected only when the flag disagrees with the
                // service: playing with buttonpause true, or stopped with buttonpause false. For
                // example, playing with buttonpause true flips the view and sets the flag to
                // false.
                if (globalVariable.mService.isPlaying && globalVariable.buttonpause || !globalVariable.mService.isPlaying && !globalVariable.buttonpause) {
                    if (globalVariable.buttonpause) {
                        pp.change(false);
                        globalVariable.buttonpause = false;
                    }
                    else {
                        pp.change(true);
                        globalVariable.buttonpause = true;
                    }
                }
                block_controls(false);
            }
        });


        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block_controls(true);
                globalVariable.forwardby10();
                if (globalVariable.mService.isPlaying && globalVariable.buttonpause || !globalVariable.mService.isPlaying && !globalVariable.buttonpause) {
                    if (globalVariable.buttonpause) {
                        pp.change(false);
                        globalVariable.buttonpause = false;
                    }
                    else {
                        pp.change(true);
                        globalVariable.buttonpause = true;
                    }
                }
                block_controls(false);
            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Random randNumber = new Random();
                block_controls(true);
                int pos = globalVariable.get_mp3_position();

                int shf = 1;
                // pick a shuffle variant different from the last one
                while (true){
                    // nextInt(3)+1 yields 1, 2 or 3. The loop redraws until the value differs from
                    // last_shf, so with last_shf 2 the result is 1 or 3.
                    shf = randNumber.nextInt(3)+1;
                    if (globalVariable.last_shf != shf)
                        break;
                }

                globalVariable.shf = shf;
                // The notice appears only while the mp3 position is below 6000.
                if ( pos < 6000 )
                    showToast(v, "In case of sound not getting shuffled, consider waiting for few seconds before requesting shuffled box",12000);
                globalVariable.shuffle = true;
                globalVariable.last_shf = globalVariable.shf;
                // readtextfile passes this flag to getdata as the string "1", which takes the
                // restart branch.
                globalVariable.restart = 1;
                Log.d(TAG, "shf :"+globalVariable.shf.toString());
                call_get_resource();
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                block_controls(true);
                globalVariable.shuffle = false;
                // Sorted order is shuffle off with shf 0. last_shf is left unchanged, so the next
                // shuffle still avoids the previous variant.
                globalVariable.shf = 0;
                globalVariable.restart = 1;
                if ( globalVariable.get_mp3_position() < 6000 )
                    showToast(v, "In case of sound not getting sorted, consider waiting for few seconds before requesting sorted box",12000);
                call_get_resource();
            }
        });

        // Initial load of the word list and sound when the view is created.
        call_get_resource();

        return  view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later calls. A context that is not an Activity leaves it unset.
        if (context instanceof Activity){
            parent_activity = (Activity) context;
        }
    }

    private void call_get_resource() {
        try{
            Logger.d(TAG,"in call get resource");
            // Any exception while starting the task is only printed.
            new readtextfile().execute();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void alterbuttonstate(boolean b) {

        // The play/pause view pp is not disabled here; block_controls hides it instead.
        shuffle.setEnabled(b);
        sort.setEnabled(b);
        forward.setEnabled(b);
        rewind.setEnabled(b);
        pp_action.setEnabled(b);
    }

    public void block_controls(final boolean block){
        Logger.d(TAG,"in block_controls block = " + String.valueOf(block));
        // Posted to the UI thread so that readtextfile can call this from doInBackground.
        parent_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (block){
                    Log.d(TAG, "blocking ui buttons");
                    resourcefree = false;
                    pp_loader.setVisibility(View.VISIBLE);
                    pp.setVisibility(View.INVISIBLE);
                    alterbuttonstate(false);
                }
                else{
                    Log.d(TAG, "unblocking ui buttons");
                    resourcefree = true;
                    pp_loader.setVisibility(View.INVISIBLE);
                    pp.setVisibility(View.VISIBLE);
                    alterbuttonstate(true);
                }
            }
        });
    }

    public void changeboxname(CharSequence text){
        boxname.setText(text);
        action_boxname.setText(text);
    }

    /**
     * Called once at view creation and once for each word label that readtextfile adds. It does
     * nothing while the shared object is missing.
     */
    public void InstantiatePlayer() {
        if (globalVariable != null) {
            changeboxname(globalVariable.getboxname());
            changePPstate();
        }
    }

    public void changeui(boolean b) {

        Logger.d(TAG, "in changeUI:"+String.valueOf(b));

        // The null checks allow calls before onCreateView has found the views. b true shows the
        // play drawable, false the pause drawable.
        if ((pp_action != null) && (pp != null)) {
            if (b) {
                pp_action.setImageResource(R.drawable.new_play);
                pp.change(true);
            }
            else {
                pp_action.setImageResource(R.drawable.new_pause);
                pp.change(false);
            }
        }
    }

    /* state based on flags*/
    public void changePPstate() {

        // Does nothing until the service is bound. Otherwise it sets buttonpause to the opposite
        // of playing and updates both icons; for example, playing gives buttonpause false and the
        // pause icon.
        if (globalVariable != null && globalVariable.mBound) {
            if (globalVariable.isPlaying()) {
                globalVariable.buttonpause = false;
                changeui(false);
            } else {
                globalVariable.buttonpause = true;
                changeui(true);
            }
        }
    }

    public void toggle_pp_action_visibility(boolean hide){

        // hide true shows the action-bar play/pause button and hides the overlaid bar, false does
        // the reverse. The icon state is refreshed either way.
        if (pp_action != null) {
            if (hide) {
                pp_action.setVisibility(View.VISIBLE);
                action_bar_overlayed.setVisibility(View.INVISIBLE);
            } else {

                pp_action.setVisibility(View.INVISIBLE);
                action_bar_overlayed.setVisibility(View.VISIBLE);
            }
        }

        changePPstate();

    }

    public void showToast(View v, String text, int time) {

        final long delayMillis = 15000;
        // The toast is shown at once and again on the timer's ticks, spaced by the given interval,
        // then cancelled when the 15000 ms total runs out.
        mToastToShow = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);

        CountDownTimer timer = new CountDownTimer(delayMillis, time) {
            @Override
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }
            @Override
            public void onFinish() {
                mToastToShow.cancel();
            }
        };
        mToastToShow.show();
        timer.start();
    }

    /**
     * Second stage of a load, started by readtextfile with the restart flag as its only parameter.
     */
    public class getdata extends AsyncTask<String, Integer,String> {

        @Override
        protected String doInBackground(String... params) {

            Logger.d(TAG,"in getdata : " + params[0]);

            String restart = "";
            try{
                // params[0] is "1" when a restart was requested. After playmp3data returns, the
                // shared flag is cleared so that later loads do not restart.
                restart = params[0];
                getter.playmp3data(parent_activity, restart);
                globalVariable.restart = 0;
            } catch (Exception e){
                e.printStackTrace();
                // A failed load returns null, which onPostExecute reports instead of playing.
                restart = null;
            }
            return restart;
        }

        /*  on preexecute */
        @Override
        protected void onPreExecute() {
            getter = new extract_box_helper(parent_activity);
        }

        /* on postexecute */
        @Override
        protected void onPostExecute(String result) {
            Logger.d(TAG,"in Postexecute of getdata" + result);
            if (result == null) {
                new AvoidNPE().onNullValue("Player_getdata", getContext(), parent_activity, globalVariable, "in onPostExecute: result is null");
                return;
            }

            /* restart was requested */
            if (result.equals("1")) {
                /* update the image state */
                globalVariable.buttonpause = false;
                pp.change(false);
                // buttonpause was just set false, so this check reduces to the service not
                // playing. In that case the view is toggled and buttonpause becomes true, so a
                // stopped player shows play.
                if (mBound &&
                        (globalVariable.isPlaying() && globalVariable.buttonpause ||
                                !globalVariable.isPlaying() && !globalVariable.buttonpause)) {
                    pp.toggle();
                    if (globalVariable.buttonpause)
                        globalVariable.buttonpause = false;
                    else
                        globalVariable.buttonpause = true;
                }
                globalVariable.onword = false;
                restartsound = 0;
            }
            else {
                // When returning from a word screen the current icon is kept; otherwise the icon
                // is reset to pause.
                if (!globalVariable.onword) {
                    globalVariable.buttonpause = false;
                    pp.change(false);
                }
                if (mBound && (globalVariable.isPlaying() || globalVariable.onword)) {
                    globalVariable.onword = false;
                }
                // Loading has finished on this path, so the controls come back.
                block_controls(false);
            }
            // This load uses up the shuffle variant, which is reset to 0.
            globalVariable.shf = 0;

        }
    }

    /**
     * First stage of a load. Its result is the '|'-separated word list.
     */
    public class readtextfile extends AsyncTask<String,Integer,String> {


        /* doinbackground */
        @Override
        protected String doInBackground(String... params) {

            // Safe to call from the background because block_controls posts its work to the UI
            // thread.
            block_controls(true);

            // getdata_v2 fills the shared wordlist and box_text, and the loop below waits for
            // them.
            getter.getdata_v2();

            // Polls every 500 ms, up to 16 times (about 8 seconds), until wordlist exists and has
            // at least 10 characters. After that it goes on with whatever is there.
            int max_check_iter = 16;
            try {
                //check for data
                while(max_check_iter > 0 && (globalVariable.wordlist == null || globalVariable.wordlist.length() < 10)){
                    Thread.sleep(500);
                    --max_check_iter;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LinkedHashMap<String,LinkedHashMap<String, String>> words = globalVariable.box_text;

            // Returning null makes onPostExecute report through AvoidNPE and skip the sound load.
            if (words == null) return null;
            meaning = words.get("meaning");
            example = words.get("example");

            globalVariable.meaning = meaning;
            globalVariable.example = example;
            fileincache = false;
            Log.d(TAG, "in player : wordlist:"+globalVariable.wordlist);
            return globalVariable.wordlist;
        }

        /*  on preexecute */
        @Override
        protected void onPreExecute() {
            // Fresh maps are set before the background step, which replaces them with the ones
            // from box_text.
            meaning = globalVariable.createMeaningMap();
            example = globalVariable.createExampleMap();
            getter = new extract_box_helper(parent_activity);
        }

        /*  on post execute  */
        @Override
        protected void onPostExecute(String words) {
            if (words == null) {
                new AvoidNPE().onNullValue("Player_readtextfile", getContext(), parent_activity, globalVariable, "in onPostExecute: words is null");
                return ;
            }
            try {
                Logger.d(TAG,"in readtextfile : calling getdata()");
                // The sound load starts before the labels are built, so it runs alongside the work
                // below.
                new getdata().execute(String.valueOf(globalVariable.restart));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //tokenizing
            i = 0;
            // For example, "a|b |c" gives three labels "a", "b" and "c" with ids 0, 1 and 2.
            // StringTokenizer returns no empty tokens between adjacent separators.
            StringTokenizer st = new StringTokenizer(words, "|");
            dynamiclayout.removeAllViews();
            dynamiclayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            //addin views
            i = 0;
            while (st.hasMoreTokens()) {
                word = new TextView(parent_activity);
                word.setId(i);
                // Captured so that each label's click stores its own index as word_index. The
                // onword flag tells getdata, on the next load, not to reset the icon.
                final int id_ = word.getId();
                word.setTypeface(Typeface.createFromAsset(parent_activity.getAssets(), "robotoregular.ttf"));
                word.setText(st.nextToken().trim());
                word.setTextSize(23);
                word.setBackgroundResource(R.drawable.label_bg);
                word.setGravity(Gravity.CENTER);

                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(parent_activity, WordActivity.class);
                        globalVariable.word_index = id_;
                        globalVariable.onword = true;
                        startActivity(i);
                    }
                });

                dynamiclayout.addView(word, lparams);

                // Called once per word while the fragment is hosted by BoxActivity.
                if (Parent.equals("BoxActivity")){
                    ((BoxActivity)parent_activity).slideupplayer();
                }

                InstantiatePlayer();

                i++;
            }
            // Marks the word text as loaded in the shared state once all labels exist.
            globalVariable.text_loaded = true;
            Log.d(TAG,"in readtext: totalcount of words = " + String.valueOf(i));
        }

        protected void onProgressUpdate(){}
    }
}
