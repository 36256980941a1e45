/*
 * Turns hardware media-button broadcasts into playback commands. Each button broadcast is reduced
 * to a single key-down event and dispatched by key code to the application object, which serves as
 * the playback controller (ServiceHandler). Play/pause toggles playback and updates the controls,
 * the skip keys seek forward or back, and stop clears the app's notifications. The plain pause and
 * play keys are only logged.
 */
package com.brimevex.android.greword.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.ServiceHandler;

public class RemoteReceiver extends BroadcastReceiver {
    private final String TAG = "RemoteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The cast requires the application class to be a ServiceHandler; it is done before
            // the event checks, so it runs even for events that are then ignored.
            ServiceHandler currentservice = (ServiceHandler) context.getApplicationContext();

            // A press sends both a down and an up event; acting only on ACTION_DOWN makes one
            // press act once, and a missing key event is dropped.
            if ((event == null) || (event.getAction() != KeyEvent.ACTION_DOWN))
                return;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_PLAY");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_STOP");
                    cancelNotification(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // When not playing, playback starts only if mBound is set; otherwise the key
                    // press does nothing beyond logging.
                    if (currentservice.isPlaying()) {
                        currentservice.pause();
                        currentservice.changecontrolsUI(true, 0);
                    } else {
                        if (currentservice.mBound) {
                            currentservice.play();
                            currentservice.changecontrolsUI(false, 0);
                        }
                    }
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_PLAY_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_SKIP_FORWARD");
                    currentservice.forwardby10();
                    break;
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                    Logger.d(TAG, "in onReceive:KEYCODE_MEDIA_SKIP_BACKWARD");
                    currentservice.rewindby10();
                    break;
            }

        }
    }

    /**
     * Static, so it can be called from elsewhere with only a Context.
     */
    public static void  cancelNotification(Context context){
        Logger.d("RemoteReciever", "cancel notification");
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll removes every notification this app has posted, not just the playback one.
            manager.cancelAll();
        }
    }

}
