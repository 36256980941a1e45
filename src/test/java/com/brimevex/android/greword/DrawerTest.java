/*
 * Checks the drawers of BoxActivity, WordActivity and SavedWords. select calls each screen's own
 * listener with a menu item, and next reads the intent that screen started. The single test plays
 * box 1, opens the first word, then checks the saved-words item on two screens, and share and
 * sign-out on all three.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.brimevex.android.greword.fragments.Player;
import com.brimevex.android.greword.profile.user_login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer of the other screens than MainActivity: each has its own handler. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * The listener is called directly instead of tapping the drawer. The cast fails unless the
     * activity implements it.
     */
    private static void select(Activity screen, int item) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) screen).onNavigationItemSelected(nav.getMenu().findItem(item));
        Host.idle();
    }

    private static String next() {
        Intent intent = Host.nextActivityIntent();
        // A chooser intent has no component, so its action is compared instead; activity intents
        // are compared by class name.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static void sharesAndSignsOut(Activity screen) {
        select(screen, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, next());
        select(screen, R.id.nav_signout);
        // Each sign-out must clear the current user, start user_login and finish the screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(user_login.class.getName(), next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void boxWordAndSavedWordsDrawers() {
        Host.signUp("drawers@example.com");
        BoxActivity boxes = Host.playBox(Host.startSignedIn(), 1);
        Player player = (Player) boxes.getSupportFragmentManager().findFragmentById(R.id.Playercontainter);
        ((LinearLayout) player.getView().findViewById(R.id.dynamic)).getChildAt(0).performClick();
        WordActivity word = Host.next(WordActivity.class);

        select(boxes, R.id.savedWords);
        assertEquals(SavedWords.class.getName(), next());
        // Host.next captures the SavedWords instance so its own drawer can be tested too.
        select(word, R.id.savedWords);
        SavedWords saved = Host.next(SavedWords.class);

        // Each screen is checked in turn, so the second and third sign-outs run with no user
        // signed in and must still go to user_login.
        sharesAndSignsOut(saved);
        sharesAndSignsOut(word);
        sharesAndSignsOut(boxes);
    }
}
