/*
 * Robolectric tests of how the playback service MyService reacts to media buttons. The buttons
 * arrive both as broadcasts to RemoteReceiver and as calls to its media session callback. The
 * tests also cover audio becoming noisy, loss of audio focus and removal of the task. setUp signs
 * up a fresh user and plays box 1, so the application holds the service and it is playing before
 * each test. Keys are sent as ACTION_DOWN events.
 */
package com.brimevex.android.greword.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.brimevex.android.greword.Host;
import com.brimevex.android.greword.Utils.ServiceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest {
    private ServiceHandler app;
    private MyService service;

    @Before
    public void setUp() {
        Host.reset();
        app = (ServiceHandler) Host.app();
        Host.signUp("keys" + System.nanoTime() + "@example.com");
        Host.playBox(Host.startSignedIn(), 1);
        service = app.mService;
    }

    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    /** A media button as the system delivers it to the app's receiver. */
    private void press(int code) {
        new RemoteReceiver().onReceive(app, key(KeyEvent.ACTION_DOWN, code));
        Host.idle();
    }

    /** A media button as the system hands it to the media session's callback. */
    private void session(int code) {
        service.mMediaSessionCallback.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, code));
        Host.idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void receiverTogglesSkipsAndStops() {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.getplayingstate());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.getplayingstate());

        int start = service.mp3_position();
        press(KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
        // SKIP_FORWARD moves the position by 10000 and SKIP_BACKWARD moves it back by the same,
        // returning to start.
        assertEquals(start + 10000, service.mp3_position());
        press(KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD);
        assertEquals(start, service.mp3_position());

        // An ACTION_UP event and an intent with no key event are expected to change nothing.
        new RemoteReceiver().onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new RemoteReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        assertTrue(service.getplayingstate());

        // Playback keeps one notification, and STOP removes it.
        assertEquals(1, shadowOf(notifications()).size());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void sessionCallbackHandlesTheKeys() {
        session(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.getplayingstate());
        session(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.getplayingstate());
        int start = service.mp3_position();
        // Through the session callback, NEXT and PREVIOUS also skip by 10000 rather than changing
        // track.
        session(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(start + 10000, service.mp3_position());
        session(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(start, service.mp3_position());
        // PAUSE pauses outright, unlike PLAY_PAUSE, which toggles.
        session(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.getplayingstate());
    }

    @Test
    public void unpluggedHeadphonesAndLostFocusPause() {
        // Unplugged headphones arrive as ACTION_AUDIO_BECOMING_NOISY, on which the service is
        // expected to pause.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle();
        assertFalse(service.getplayingstate());

        service.play();
        assertTrue(service.getplayingstate());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager.AudioFocusRequest lost = shadowOf(audio).getLastAudioFocusRequest();
        // The focus listener is taken from the last request the shadow recorded and told of a
        // permanent loss, as the system would.
        lost.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.getplayingstate());
        service.play();
        assertTrue(service.getplayingstate());
        // Playing after the loss makes a new focus request, so the recorded request differs from
        // the lost one.
        assertNotSame(lost, shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void swipingTheAppAwayStopsAndDropsTheBox() {
        // Removing the task should stop playback, clear the notification and drop the box text,
        // meanings and text_loaded flag from the application.
        service.onTaskRemoved(null);
        assertFalse(service.getplayingstate());
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(app.box_text);
        assertNull(app.meaning);
        assertFalse(app.text_loaded);
    }
}
