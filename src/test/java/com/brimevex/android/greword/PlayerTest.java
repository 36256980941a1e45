/*
 * Plays box 1 of level 1 as a newly signed-up user and checks the Player fragment against
 * MyService. The checks cover play and pause with their foreground state and icons, 10-second
 * seeks, the shuffle and sort reloads, the panel's swap of the two bars, and the end-of-box toast.
 * Host.playBox sets MyService up beforehand with 60 000 ms media for the box's sounds, which is
 * why seeks stop at 60000 and the end comes within 61 seconds. The app's ServiceHandler is shared
 * state: the tests read mService, media_url and isPlaying from it.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.services.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ServiceHandler app;
    private BoxActivity boxes;
    private Player player;

    @Before
    public void setUp() {
        Host.reset();
        app = (ServiceHandler) Host.app();
        // The nanoTime suffix gives each test a new email, so signing up never meets an account
        // from an earlier test in the same database.
        Host.signUp("player" + System.nanoTime() + "@example.com");
        // playBox waits until MyService is playing, so every test starts with the media already
        // running.
        boxes = Host.playBox(Host.startSignedIn(), 1);
        player = (Player) boxes.getSupportFragmentManager().findFragmentById(R.id.Playercontainter);
    }

    private void click(int id) {
        player.getView().findViewById(id).performClick();
        Host.idle();
    }

    private String firstWord() {
        // The word views are the children of the dynamic LinearLayout, in playing order.
        return ((TextView) ((LinearLayout) player.getView().findViewById(R.id.dynamic)).getChildAt(0)).getText().toString();
    }

    /** Shuffle or sort, then the host's part: the reloaded box restarts MyService. */
    private void reload(int id) {
        click(id);
        // A reload starts MyService again. startCommand waits until it is playing a media_url
        // different from the one before the click.
        Host.startCommand(app.mService);
    }

    private int playingVariant() {
        String url = app.media_url;
        // This reads the single character just before the last four characters of the URL as an
        // int; parseInt throws if that character is not a digit.
        return Integer.parseInt(url.substring(url.length() - 5, url.length() - 4));
    }

    @Test
    public void playPauseAndSeek() {
        MyService service = app.mService;
        ImageButton ppAction = player.getView().findViewById(R.id.play_pause_action_bar);
        // While the media plays, the service stays in the foreground.
        assertFalse(shadowOf(service).isForegroundStopped());
        click(R.id.play_pause_view);
        assertFalse(service.getplayingstate());
        // Pausing takes the service out of the foreground, and the action-bar button shows the
        // play icon.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.new_play, shadowOf(ppAction.getDrawable()).getCreatedFromResId());
        click(R.id.play_pause_view);
        assertTrue(service.getplayingstate());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.new_pause, shadowOf(ppAction.getDrawable()).getCreatedFromResId());

        click(R.id.play_pause_view);
        // The position is taken while paused, so the seeks below are measured from a fixed point.
        int paused = service.mp3_position();
        click(R.id.forward);
        click(R.id.forward);
        // Each forward adds 10 000 ms, so two of them give paused + 20000. The rewind below takes
        // 10 000 off again.
        assertEquals(paused + 20000, service.mp3_position());
        click(R.id.rewind);
        assertEquals(paused + 10000, service.mp3_position());
        click(R.id.play_pause_view);
        assertTrue(service.getplayingstate());
        // Resuming keeps the position that was reached while seeking.
        assertEquals(paused + 10000, service.mp3_position());
        click(R.id.play_pause_view);
        click(R.id.rewind);
        click(R.id.rewind);
        // Starting from paused + 10000, two rewinds reach 0 instead of going below it.
        assertEquals(0, service.mp3_position());
        for (int i = 0; i < 7; i++) {
            click(R.id.forward);
        }
        // Seven forwards from 0 would give 70 000, but the position stops at the 60 000 ms media
        // length.
        assertEquals(60000, service.mp3_position());
    }

    @Test
    public void shuffleTakesAnotherVariantAndSortTheSortedOne() {
        // The box first plays variant 0, and its first word is "aberration", as the sort reload
        // gives again below.
        assertEquals(0, playingVariant());
        assertEquals("aberration", firstWord());
        reload(R.id.b_shuffle);
        int first = playingVariant();
        assertTrue(first >= 1 && first <= 3);
        assertNotEquals("aberration", firstWord());
        reload(R.id.b_shuffle);
        int second = playingVariant();
        assertTrue(second >= 1 && second <= 3);
        // Each shuffle takes one of variants 1 to 3, and the next shuffle takes a different one.
        assertNotEquals(first, second);
        reload(R.id.sorted);
        // Sorting returns to variant 0 and to the first word of the sorted order.
        assertEquals(0, playingVariant());
        assertEquals("aberration", firstWord());
    }

    @Test
    public void panelSwapsThePlayButtonAndTheOverlayBar() {
        SlidingUpPanelLayout panel = boxes.findViewById(R.id.sliding_layout);
        View ppAction = player.getView().findViewById(R.id.play_pause_action_bar);
        View overlay = player.getView().findViewById(R.id.action_bar_overlayed);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The visibility changes happen during the panel's animation, so a second of frames is
        // drawn before they are read.
        Host.frames(boxes);
        assertEquals(View.INVISIBLE, ppAction.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Back collapses the expanded panel instead of leaving the screen, and the two bars swap
        // back.
        boxes.onBackPressed();
        Host.frames(boxes);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, ppAction.getVisibility());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void theEndOfTheBoxSaysSo() {
        // This moves the clock past the 60-second media length. The toast may come from the app's
        // own threads, hence the wait that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.idleUntil(() -> "Box completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isPlaying());
    }
}
