/*
 * Robolectric tests of the box screens. setUp resets Host and keeps the ServiceHandler, and each
 * test signs up a fresh account and starts MainActivity signed in. The tests then play or open a
 * level and check the views, the ServiceHandler flags, the internal file, the database rows, the
 * notification, and the cache entries. The last test points storage at a temporary folder that
 * holds only a box's text, to drive the path taken when its sound cannot be found.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.brimevex.android.greword.Utils.CacheHelper;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.localDBhandler;
import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.services.MyService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    private String uid;
    private MainActivity main;
    private ServiceHandler app;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // Host is reset before app() is read, so no state carries over from an earlier test.
        Host.reset();
        app = (ServiceHandler) Host.app();
    }

    /**
     * Each test passes its own email, so each gets its own uid and database rows.
     */
    private void signedIn(String email) {
        uid = Host.signUp(email);
        main = Host.startSignedIn();
    }

    @Test
    public void playingABoxShowsItsWordsAndStartsTheService() {
        signedIn("play@example.com");
        BoxActivity boxes = Host.playBox(main, 1);
        Player player = (Player) boxes.getSupportFragmentManager().findFragmentById(R.id.Playercontainter);
        LinearLayout words = player.getView().findViewById(R.id.dynamic);
        // Box 1 of level 1 from the stubs yields six word views, the first being "aberration".
        assertEquals(6, words.getChildCount());
        assertEquals("aberration", ((TextView) words.getChildAt(0)).getText().toString());
        assertEquals("Level 1 - Box 1", ((TextView) player.getView().findViewById(R.id.boxname)).getText().toString());
        // All of these hold right after playBox returns, so it must wait until the service has
        // bound, started playing and loaded the text.
        assertTrue(app.mBound);
        assertTrue(app.isPlaying());
        assertTrue(app.text_loaded);
        // This is the name StringManipulation.getkey gives level 1, box 1, part 0, type 0.
        assertTrue(Host.app().getFileStreamPath("t1_1_0.txt").exists());

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The three notification actions come in the order backward, pause, forward.
        assertEquals("backward", notification.actions[0].title);
        assertEquals("pause", notification.actions[1].title);
        assertEquals("forward", notification.actions[2].title);

        // A new MainActivity must show the Player again with the same six words, so the loaded box
        // outlives the BoxActivity.
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.Playercontainter) instanceof Player
                && ((LinearLayout) main.findViewById(R.id.dynamic)).getChildCount() == 6);
    }

    @Test
    public void completedBoxesAreLabelled() {
        signedIn("boxes@example.com");
        // A completion written under BoxCompleted/<level>/<box> before the level opens must make
        // box 2's button read "(Completed)".
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("BoxCompleted/1/2").setValue("01/01/2026 10:00:00");
        Host.idle();
        BoxActivity boxes = Host.openLevel(main);
        assertEquals("Box 1", Host.boxButton(boxes, 1).getText().toString());
        assertEquals("Box 2 (Completed)", Host.boxButton(boxes, 2).getText().toString());
    }

    @Test
    public void boxOptionsMarkUnmarkAndClearCache() {
        signedIn("options@example.com");
        BoxActivity boxes = Host.playBox(main, 1);
        Host.longPress(Host.boxButton(boxes, 2));
        // A long press only opens the options: the playing box stays 1 and box 2's label does not
        // change.
        assertEquals(1, app.getbox());
        assertEquals("Box 2", Host.boxButton(boxes, 2).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBoxDialog).performClick();
        Host.boxButton(boxes, 1).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The option's label follows the completion state, so it is checked both before marking
        // and before unmarking.
        assertEquals("MARK AS COMPLETED", ((TextView) options.findViewById(R.id.mark_as_done)).getText().toString());
        options.findViewById(R.id.mark_as_done).performClick();
        Host.idle();
        assertEquals("Box 1 (Completed)", Host.boxButton(boxes, 1).getText().toString());
        // Marking stores a string at BoxCompleted/1/1, and unmarking below removes it, so the read
        // returns null.
        assertTrue(Host.read("users/" + uid + "/BoxCompleted/1/1") instanceof String);

        Host.boxButton(boxes, 1).performLongClick();
        options = ShadowDialog.getLatestDialog();
        assertEquals("UNAMRK AS COMPLETED", ((TextView) options.findViewById(R.id.mark_as_done)).getText().toString());
        options.findViewById(R.id.mark_as_done).performClick();
        Host.idle();
        assertNull(Host.read("users/" + uid + "/BoxCompleted/1/1"));

        Host.boxButton(boxes, 1).performLongClick();
        // Clearing must remove all three copies under one key: the internal file, the log row, and
        // the in-memory text.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache).performClick();
        assertFalse(Host.app().getFileStreamPath("t1_1_0.txt").exists());
        assertNull(new localDBhandler(Host.app()).getResource("t1_1_0.txt"));
        assertNull(new CacheHelper(Host.app()).retrieveTextFromCache("t1_1_0.txt"));
    }

    @Test
    public void aBoxWhoseSoundIsMissingGoesBackToTheLoader() throws IOException {
        signedIn("nosound@example.com");
        // Only the text is copied, at text/<level>/<box>_<variant>.txt, so the sound for the same
        // box is absent.
        File text = new File(storage.getRoot(), "text/1/1_0.txt");
        text.getParentFile().mkdirs();
        Files.copy(new File("stubs/storage/text/1/1_0.txt").toPath(), text.toPath());
        // The property is cleared in finally so later tests use the default storage even when this
        // one fails.
        System.setProperty("greword.storage", storage.getRoot().getPath());
        try {
            // The service is obtained before the tap, so deliverStart can hand it the start
            // command by hand.
            MyService service = Host.prepareMyService().get();
            BoxActivity boxes = Host.openLevel(main);
            Host.boxButton(boxes, 1).performClick();
            Host.deliverStart(service);
            // Losing the sound must finish BoxActivity, unbind the service, and start
            // LoaderActivity.
            Host.idleUntil(boxes::isFinishing);
            assertFalse(app.mBound);
            assertEquals(LoaderActivity.class.getName(), Host.nextActivityIntent().getComponent().getClassName());
        } finally {
            System.clearProperty("greword.storage");
        }
    }
}
