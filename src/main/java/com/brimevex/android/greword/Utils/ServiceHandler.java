package com.brimevex.android.greword.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.models.User;
import com.brimevex.android.greword.services.MyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The application: state shared across screens, and the handle on the bound MyService.
 */
public class ServiceHandler extends Application {
    private static final String TAG = "ServiceHandler";

    public User user;
    public String user_session;
    // level is the level on screen; player_level and box are the playing box's.
    public int level, box, player_level, restart, word_index, last_shf;
    public Integer shf = 0;
    public ArrayList<ArrayList<String>> level_details;
    public HashMap<Integer, HashSet<Integer>> completedBoxes;
    public LinkedHashMap<String, LinkedHashMap<String, String>> box_text;
    public LinkedHashMap<String, String> meaning, example;
    public String wordlist, filetext, media_url, playurl, fileurl;
    public float screenW, screenH;
    public boolean mBound, text_loaded, MainActivityloaded, adshown, paused_by_user, buttonpause,
            onword, slideup, shuffle;
    public MyService mService;
    public Player player;
    public Activity playbox;
    public Context mContext;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "service connected");
            mService = ((MyService.LocalBinder) service).getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "service disconnected");
            mBound = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * Starts MyService and binds to it; the binding belongs to the application, so it outlives
     * the activity that asked for it.
     */
    public void setservice(Activity activity, Context context) {
        playbox = activity;
        Intent intent = new Intent(context, MyService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean getmbound() {
        return mBound;
    }

    public MyService getservice() {
        return mService;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    private boolean bound() {
        return mBound && mService != null;
    }

    public boolean isPlaying() {
        return bound() && mService.getplayingstate();
    }

    public void play() {
        if (bound())
            mService.play();
    }

    public void pause() {
        if (bound())
            mService.pause();
    }

    public void manipulate_handler() {
        if (bound())
            mService.manipulate();
    }

    public void changecontrolsUI(boolean b, int seek) {
        if (bound())
            mService.changecontrolsUI(b, seek);
    }

    public int get_mp3_position() {
        return bound() ? mService.mp3_position() : 0;
    }

    public void forwardby10() {
        seekby(10000);
    }

    public void rewindby10() {
        seekby(-10000);
    }

    /**
     * Moves the bound player by ms, kept within 0 and its duration; while paused, also where
     * MyService.manipulate resumes.
     */
    private void seekby(int ms) {
        if (!bound())
            return;
        MediaPlayer player = mService.myPlayer;
        int position = Math.max(0, Math.min(player.getCurrentPosition() + ms, player.getDuration()));
        player.seekTo(position);
        if (!mService.getplayingstate())
            mService.length = position;
    }

    public int getlevel() {
        return player_level;
    }

    public int getbox() {
        return box;
    }

    public String getboxname() {
        return "Level " + player_level + " - Box " + box;
    }

    public void setButtonpause(boolean b) {
        buttonpause = b;
    }

    public LinkedHashMap<String, String> createMeaningMap() {
        return new LinkedHashMap<>();
    }

    public LinkedHashMap<String, String> createExampleMap() {
        return new LinkedHashMap<>();
    }

    /**
     * Storage path segments of the playing box: part "level" gives its level; part "box" its file
     * for type "text" or "mp3" in the variant that shuffle or sort last chose, for example 3_2.mp3.
     * Player clears shf after each load, before MyService asks for the sound, so the variant comes
     * from last_shf, which a box tap sets to 0.
     */
    public String getFirebaseStoragePath(String type, String part) {
        if (part.equals("level"))
            return String.valueOf(getlevel());
        int variant = shuffle ? last_shf : 0;
        String extension = type.equals("text") ? ".txt" : ".mp3";
        return box + "_" + variant + extension;
    }

    public void signout() {
        new FirebaseMethods(this).signout();
        user = null;
        DoServiceCleanup();
    }

    /**
     * Stops playback, unbinds and stops MyService, and drops the loaded box.
     */
    public void DoServiceCleanup() {
        if (bound()) {
            mService.stop();
            unbindService(mConnection);
        }
        stopService(new Intent(this, MyService.class));
        mBound = false;
        mService = null;
        remove_data_in_ram();
    }

    public void remove_data_in_ram() {
        box_text = null;
        meaning = null;
        example = null;
        wordlist = null;
        filetext = null;
        text_loaded = false;
    }
}
