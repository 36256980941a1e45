/*
 * Plays a box's audio through one MediaPlayer and keeps three displays of its state in step: a
 * media-style notification, a MediaSessionCompat (lock screen and headset buttons) and the Player
 * fragment held in the shared ServiceHandler application object. onCreate builds the player and
 * the headphone-unplug receiver. Each start command resets the player, fetches the media, rebuilds
 * the session and notification builder, and puts the service in the foreground. Media buttons,
 * audio focus changes, unplugging and manipulate() from the UI all go through play() or pause(),
 * usually followed by changecontrolsUI. The mAudioFocusGranted flag gates both play() and pause().
 */
package com.brimevex.android.greword.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ohoussein.playpause.PlayPauseView;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.Utils.AvoidNPE;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.MediaStyleHelper;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.localDBhandler;
import com.brimevex.android.greword.fragments.Player;

import java.net.URL;

/**
 * Bound clients reach this instance through LocalBinder; the same instance also handles start
 * commands.
 */
public class MyService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    /**
     * The single player for the service's lifetime; it is created once in onCreate and reset on
     * every start command rather than replaced.
     */
    public MediaPlayer myPlayer;
    public boolean isPlaying = false;
    /**
     * Position in ms saved by manipulate() when it pauses and read back to resume. 0 means play
     * from the player's current position, and the completion handler sets it to 1.
     */
    public int length;
    String url = "";
    String key;
    /**
     * Null until the first initMediaSessions call; build_on_screen_notification returns early
     * while it is null.
     */
    NotificationCompat.Builder builder;


    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    MediaSessionCompat.Callback mMediaSessionCallback;
    MediaSessionCompat mSession;
    AudioManager audioManager;
    PlayPauseView pp;
    URL source;


    Bundle extras;
    Context context;
    private Context mContext;
    ServiceHandler globalVariable;
    private BroadcastReceiver mIntentReceiver;
    localDBhandler db;
    private final IBinder mBinder = new LocalBinder();
    private final String TAG = "MyService";
    private boolean mReceiverRegistered = false;
    /**
     * Set by requestAudioFocus or play(). It is cleared by a permanent focus loss or by a
     * successful abandon. While it is false, pause() does nothing.
     */
    private boolean mAudioFocusGranted = false;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // The cast requires the application class to be ServiceHandler; any other application
        // class throws ClassCastException here.
        globalVariable = (ServiceHandler) getApplicationContext();
        myPlayer = new MediaPlayer();
        // From O the player takes audio attributes; on older platforms the stream type is set
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
        } else {
            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        IntentFilter audioFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered once per service instance and unregistered in onDestroy. Unregistering a
        // receiver that isn't registered throws IllegalArgumentException, which is why the
        // unregister call is wrapped in a catch.
        registerReceiver(mNoisyReceiver, audioFilter);
        db = new localDBhandler(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // This hands a media-button intent to the session from the previous start. On the very
        // first start mSession is still null.
        MediaButtonReceiver.handleIntent(mSession, intent);
        // The default onStartCommand returns START_STICKY, so after the process is killed the
        // system can restart the service with a null intent. In that case the player and session
        // are not rebuilt.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The order matters. initMediaSessions creates the builder that the notification call
        // needs, and it sets up mSession, which onPrepared reads.
        initplayer();
        initMediaSessions();
        build_on_screen_notification(false, true);
        return super.onStartCommand(intent, flags, startId);

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "mediaplayer onprepared called");
        play();

        // This reads the state last written by build_lock_screen_notification. initMediaSessions
        // sets it to playing, so it stays playing unless a pause was written since.
        if (mSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            changecontrolsUI(false, 0);
        } else {
            changecontrolsUI(true, 0);
        }

        mSession.setCallback(mMediaSessionCallback);
        Player obj;
        obj = globalVariable.player;
        // When the Player fragment is attached, its controls are unblocked and shown as playing,
        // whatever the branch above chose.
        if (obj != null) {
            obj.block_controls(false);
            changecontrolsUI(false, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d(TAG, "Myservice : onTaskRemoved");
        onDestroy();
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM != null) {
            mNM.cancelAll();
        }
        globalVariable.remove_data_in_ram();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "Myservice : on destroy called");
        // stop() also deactivates the session and abandons audio focus before the session is
        // released.
        stop();
        isPlaying = false;
        length = 0;

        if (mSession != null) {
            mSession.release();
        }
        // Passing true removes the notification along with leaving foreground state.
        stopForeground(true);

        try {
            unregisterReceiver(mNoisyReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Prepares the player for a new box: it resets the player, asks get_box_media to set up the
     * media for this player and service, and installs the completion handler. Exceptions are only
     * logged, so a failed fetch still leaves the completion listener installed.
     */
    private void initplayer() {
        try {
            Logger.d(TAG, "in initplayer : ");

            // reset() returns the player to the idle state, which is required before a new data
            // source can be set.
            myPlayer.reset();

            try {
                FirebaseMethods obj = new FirebaseMethods(globalVariable.mContext);
                globalVariable.media_url = null;
                obj.get_box_media(myPlayer, this);
            } catch (Exception e) {
                Logger.d(TAG, "exception in setting data source :" + e.getMessage());
            }
            length = 0;
            // isPlaying is set before any audio starts. The audio itself starts when onPrepared
            // calls play().
            isPlaying = true;
            Logger.d(TAG, "before setOnCompletionListener");
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.d(TAG, "myPlayer completed");

                    // The completion work is posted to the main looper so that UI, toast and
                    // notification calls run on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d(TAG, "in handler");
                                    pause();
                                    if (globalVariable != null) {
                                        if (globalVariable.mService != null) {
                                            // The flag is flipped only when it currently equals
                                            // the playing state. Example: after completion the
                                            // player is stopped and buttonpause is false, so the
                                            // flag becomes true and the UI reads as paused. Any
                                            // other combination goes to AvoidNPE instead.
                                            if ((globalVariable.mService.getplayingstate() && globalVariable.buttonpause) || (!globalVariable.mService.getplayingstate() && !globalVariable.buttonpause)) {
                                                if (globalVariable.buttonpause) {
                                                    globalVariable.buttonpause = false;
                                                }
                                                else {
                                                    globalVariable.buttonpause = true;
                                                }
                                            } else {
                                                new AvoidNPE().onNullValue("MyService:setOnCompletionListener", context, null, globalVariable, "NPE:gb||gb.mservice");
                                            }
                                        }
                                    }
                                    changecontrolsUI(true, 0);
                                    // The value 1 marks completion. The next manipulate() call
                                    // then takes its last branch, seeking to 1 ms and playing,
                                    // which restarts the box from the beginning.
                                    length = 1;
                                    Toast.makeText(globalVariable, "Box completed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    Logger.d(TAG, "thread started");
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, "exception in setting data source outer:" + e.getMessage());
        }
    }

    /**
     * Creates the session, its metadata, the notification builder, the audio focus listener and
     * the media-button callback. It runs on every start command, after initplayer.
     */
    private void initMediaSessions() {
        Logger.d(TAG, "in initMediaSessions");

        ComponentName mediaButtonReceiverComponent = new ComponentName(getPackageName(), RemoteReceiver.class.getName());
        // A new session is created on every start command, and the previous one is released. The
        // receiver component routes media buttons on older platforms.
        if (mSession != null) {
            mSession.release();
        }
        mSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiverComponent, null);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // This runs before builder is rebuilt below. On the first start the notification step
        // returns early, so only the new session's state and the Player controls are updated.
        changecontrolsUI(false, 0);

        // Artist and album show the current level and box numbers. The duration is a fixed 10000
        // ms and is not read from the player.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Level " + String.valueOf(globalVariable.getlevel()))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Box " + String.valueOf(globalVariable.getbox()))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Greword")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build();
        mSession.setMetadata(metadata);
        mSession.setActive(true);

        String channelId = "";
        // Notification channels exist only from O, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }
        builder = MediaStyleHelper.from(MyService.this, mSession, channelId);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This first request uses a listener that ignores every change and does not set
        // mAudioFocusGranted. The listener that reacts to focus changes is the one play()
        // registers through requestAudioFocus.
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
        audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Resumes playback after focus returns only when an ad was shown and the user hadn't
        // paused. pause() itself sets paused_by_user, so a pause caused by a focus loss also keeps
        // the GAIN case from resuming. Transient losses keep mAudioFocusGranted true.
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Logger.d(TAG, "AUDIOFOCUS_GAIN");
                        Logger.d(TAG, "adshown = " + String.valueOf(globalVariable.adshown) + " , paused by user = " + String.valueOf(globalVariable.paused_by_user));
                        if (globalVariable.adshown && !globalVariable.paused_by_user) {
                            globalVariable.adshown = false;
                            play();
                            globalVariable.paused_by_user = false;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        Logger.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        Logger.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        Logger.d(TAG, "AUDIOFOCUS_LOSS");
                        if (getplayingstate()) {
                            pause();
                        }
                        // The focus is gone for good, so the next play() asks for it again.
                        mAudioFocusGranted = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Logger.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        if (getplayingstate()) {
                            pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Logger.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        if (getplayingstate()) {
                            pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        Logger.d(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                        break;
                }
            }
        };

        // Only the first key-down of a press acts; repeats and key-ups are ignored, so one press
        // toggles once. Key codes outside this switch, and every event, still go to the super
        // call.
        mMediaSessionCallback = new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                String intentAction = mediaButtonEvent.getAction();
                if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                int keycode = event.getKeyCode();
                int action = event.getAction();
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Logger.d(TAG, "KEYCODE_MEDIA_PAUSE");
                            pause();
                            changecontrolsUI(true, 0);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Logger.d(TAG, "KEYCODE_MEDIA_PLAY");
                            play();
                            changecontrolsUI(false, 0);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Logger.d(TAG, "KEYCODE_MEDIA_NEXT");
                            play();
                            // seek 1 and 2 make build_lock_screen_notification seek forward or
                            // back by 10 via globalVariable.
                            changecontrolsUI(false, 1);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Logger.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
                            if (getplayingstate()) {
                                pause();
                                changecontrolsUI(true, 0);
                            } else {
                                play();
                                changecontrolsUI(false, 0);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.d(TAG, "KEYCODE_MEDIA_PREVIOUS");
                            play();
                            changecontrolsUI(false, 2);
                            break;
                    }
                }

                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        };
        // This context is the one passed to AvoidNPE in the completion handler.
        context = getApplicationContext();
    }

    /**
     * Writes the session's playback state for the lock screen and other controllers. A paused
     * state reports an unknown position and offers PLAY. A playing state reports position 0 at
     * speed 0 and offers PAUSE. Both offer skip previous and next.
     */
    public void build_lock_screen_notification(boolean lock_screen_playicon, int seek) {
        Logger.d(TAG, "build_lock_screen_notification");
        // seek 0 only updates the state, 1 forwards, 2 rewinds. Any other value leaves the
        // session state unchanged.
        if (seek == 0) {
            if (lock_screen_playicon) {
                Logger.d(TAG, "player should pause and icon must be playicon");
                mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0).setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());

            } else {
                Logger.d(TAG, "player should play and icon must be pauseicon");
                mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat
                        .STATE_PLAYING, 0, 0).setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat
                        .ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
            }
        } else if (seek == 1) {
            // The seek itself is done by the application object. The session state written here is
            // always "playing".
            globalVariable.forwardby10();
            mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat
                    .STATE_PLAYING, 0, 0).setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat
                    .ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
        } else if (seek == 2) {
            globalVariable.rewindby10();
            mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat
                    .STATE_PLAYING, 0, 0).setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat
                    .ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
        }
    }

    /**
     * Mirrors the icon state into the Player fragment, but only while one is attached to the
     * application object.
     */
    public void build_player_controls(boolean lock_player_playicon) {
        Player obj;
        obj = globalVariable.player;
        if (obj != null) {
            obj.changeui(lock_player_playicon);
        }
    }

    @SuppressLint("RestrictedApi")
    public void build_on_screen_notification(boolean lock_screen_playicon, boolean foreground) {
        // Called from onStartCommand and changecontrolsUI before the first builder exists, so a
        // null builder is skipped quietly.
        if (builder == null) {
            return;
        }
        Logger.d(TAG, "in build_on_screen_notification:" + String.valueOf(lock_screen_playicon));
        int icon;
        if (lock_screen_playicon) {
            icon = R.drawable.ic_play;
        } else {
            icon = R.drawable.ic_pause;
        }
        // The builder is reused, so its old actions are cleared first. Without that, every call
        // would add three more buttons. Reading mActions directly needs the RestrictedApi
        // suppression.
        builder.mActions.clear();
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_backward, "backward", MediaStyleHelper.getActionIntent(MyService.this, KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD)));
        // The middle button shows the play icon while paused and the pause icon while playing, and
        // it always sends PLAY_PAUSE.
        builder.addAction(new NotificationCompat.Action(icon, "pause", MediaStyleHelper.getActionIntent(MyService.this, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_forward, "forward", MediaStyleHelper.getActionIntent(MyService.this, KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD)));
        builder.setOngoing(false);
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaStyleHelper.getActionIntent(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_STOP)));
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        // Both paths use id 1, so each call replaces the same notification. startForeground also
        // posts it and promotes the service.
        if (foreground) {
            startForeground(1, notification);
        } else {
            mNotificationManager.notify(1, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private synchronized String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String name = "com.brimevex.android.greword";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel("TCE", name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setSound(null, null);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return "TCE";
    }


    /**
     * The one place that syncs all three displays. true means paused (play icon shown) and false
     * means playing. seek is passed through to the session state step.
     */
    public void changecontrolsUI(boolean lock_screen_playicon, int seek) {
        Logger.d(TAG, "in changecontrolsUI ");
        // While playing (pause icon shown) the service is in the foreground. While paused it
        // leaves foreground state but keeps its notification.
        build_on_screen_notification(lock_screen_playicon, !lock_screen_playicon);
        build_lock_screen_notification(lock_screen_playicon, seek);
        build_player_controls(lock_screen_playicon);
        if (lock_screen_playicon) {
            stopForeground(false);
        }
    }

    /**
     * Starts audio only when focus is obtained; otherwise nothing changes, including isPlaying. A
     * successful start also clears paused_by_user.
     */
    public void play() {
        if (requestAudioFocus()) {
            mSession.setActive(true);
            Logger.d(TAG, "in Play : requestAudioFocus = " + String.valueOf(mAudioFocusGranted));
            myPlayer.start();
            isPlaying = true;

            Logger.d(TAG, "player started");

            mAudioFocusGranted = true;
            globalVariable.paused_by_user = false;
        }
    }


    public boolean getplayingstate() {
        // Asks the player itself rather than the isPlaying field, so it reflects pauses and
        // completions made anywhere.
        return myPlayer.isPlaying();
    }

    /**
     * Does nothing while the focus flag is false or the player isn't playing. An actual pause
     * marks paused_by_user, which the focus listener checks before resuming.
     */
    public void pause() {
        if (!mAudioFocusGranted) {
            return;
        }
        if (getplayingstate()) {
            if (myPlayer != null) {
                myPlayer.pause();
            }
            isPlaying = false;
            if (globalVariable != null) {
                globalVariable.paused_by_user = true;
            }
        }
    }

    /**
     * Leaves the player stopped; it must be reset and prepared again before it can play. The focus
     * listener is dropped afterwards.
     */
    public void stop() {
        if (myPlayer != null) {
            myPlayer.stop();
        }

        if (mSession != null) {
            mSession.setActive(false);
        }
        abandonAudioFocus();
    }


    /**
     * Asks the system only while the flag is false. Once focus is granted, later calls return true
     * without asking again until a loss or an abandon clears the flag.
     */
    private boolean requestAudioFocus() {
        if (!mAudioFocusGranted) {
            final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            final int result = audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocusGranted = true;
            } else {
                Log.e(TAG, ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }
        Logger.d(TAG, "in requestAudioFocus: mAudioFocusGranted = " + String.valueOf(mAudioFocusGranted));
        return mAudioFocusGranted;
    }

    private void abandonAudioFocus() {
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusGranted = false;
        } else {
            Log.e(TAG, ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
        mOnAudioFocusChangeListener = null;
    }


    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to switch to the speaker,
     * such as on unplugging headphones, so playback pauses.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    /**
     * Current playback position in milliseconds.
     */
    public int mp3_position() {
        return myPlayer.getCurrentPosition();
    }

    /**
     * Play/pause toggle for the UI. It also keeps the button flag and length in step. Example:
     * playing at 42000 ms pauses and saves 42000. The next call is not playing and length is
     * neither 0 nor the duration, so it seeks to 42000, plays and resets length to 0.
     */
    public void manipulate() {
        Logger.d(TAG, "in service: manipulate");
        if (getplayingstate()) {
            Logger.d(TAG, "in service: manipulate : length = 0");
            pause();
            changecontrolsUI(true, 0);
            globalVariable.setButtonpause(true);
            length = myPlayer.getCurrentPosition();
        } else if (length == 0 && !getplayingstate()) {
            Logger.d(TAG, "in service: manipulate : length = 0");
            play();
            changecontrolsUI(false, 0);
            globalVariable.setButtonpause(false);
            length = myPlayer.getCurrentPosition();
        } else if (length == myPlayer.getDuration()) {
            Logger.d(TAG, "in service: manipulate : length == myPlayer.getDuration()");
            myPlayer.seekTo(0);
            play();
            changecontrolsUI(false, 0);
            globalVariable.setButtonpause(false);
            length = 0;
        } else {
            Logger.d(TAG, "in service: manipulate : manipuldate hanler :player in mid");
            myPlayer.seekTo(length);
            play();
            changecontrolsUI(false, 0);
            globalVariable.setButtonpause(false);
            length = 0;
        }
    }
}
