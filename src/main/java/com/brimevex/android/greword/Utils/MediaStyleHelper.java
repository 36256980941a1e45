package com.brimevex.android.greword.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.brimevex.android.greword.R;
import com.brimevex.android.greword.services.RemoteReceiver;

/**
 * Builds the player's media notification from the session's metadata.
 */
public class MediaStyleHelper {

    /**
     * Title, level (as the text), box (as the sub text) and art come from the session's
     * metadata; removing the notification sends KEYCODE_MEDIA_STOP.
     */
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession, String channelId) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The controller has no metadata until the session has passed it on.
        if (mediaMetadata != null) {
            MediaDescriptionCompat description = mediaMetadata.getDescription();
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(getActionIntent(context, KeyEvent.KEYCODE_MEDIA_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }

    /**
     * A broadcast of the key's ACTION_DOWN to RemoteReceiver. The key code is the request code,
     * so each action keeps its own PendingIntent instead of all collapsing into one.
     */
    public static PendingIntent getActionIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, RemoteReceiver.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
