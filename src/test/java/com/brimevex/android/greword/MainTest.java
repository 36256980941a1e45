/*
 * Checks MainActivity as a freshly signed-up user reaches it through LoaderActivity and
 * Config_App. The checks cover the level grid and its intents, the navigation header, the
 * instructions fragment inside the sliding panel, the drawer actions, and the too-many-requests
 * alert. signedIn writes the user record through Host.signUp, and the header later shows the name
 * from that record. The drawer helper calls onNavigationItemSelected directly and then idles, so
 * the resulting starts and toasts are in place before any assert.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.fragments.Instructions;
import com.brimevex.android.greword.profile.user_login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.reset();
    }

    private void signedIn(String email) {
        Host.signUp(email);
        main = Host.startSignedIn();
    }

    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The item is handed straight to the listener instead of opening the drawer and tapping
        // it.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        Host.idle();
    }

    @Test
    public void levelsShowAndOpenTheirBoxes() {
        signedIn("levels@example.com");
        GridView grid = main.findViewById(R.id.gv);
        assertEquals(4, grid.getAdapter().getCount());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The name is the one Host.signUp passed to addNewUser, read back from the record.
        assertEquals("Ada", ((TextView) nav.getHeaderView(0).findViewById(R.id.UserName)).getText().toString());
        assertEquals("levels@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.UserEmail)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.Playercontainter) instanceof Instructions);
        TextView instructions = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.Playercontainter).getView();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        assertEquals(1, instructions.getLineCount());
        // The instruction text must fit on one line, and its top padding plus its layout height
        // must be no taller than the collapsed panel.
        assertTrue(instructions.getTotalPaddingTop() + instructions.getLayout().getHeight() <= panel.getPanelHeight());

        TextView level3 = (TextView) grid.getChildAt(2);
        assertEquals("Level 3\n35 boxes\n1067 words", level3.getText().toString());
        level3.performClick();
        Intent boxes = Host.nextActivityIntent();
        assertEquals(BoxActivity.class.getName(), boxes.getComponent().getClassName());
        // The level is passed as an int, but the box count is passed as a string, so the two
        // extras are read with different getters.
        assertEquals(3, boxes.getIntExtra("level", 0));
        assertEquals("35", boxes.getStringExtra("boxes"));
    }

    @Test
    public void drawerSharesSignsOutAndOpensSavedWords() {
        signedIn("drawer@example.com");
        drawer(R.id.nav_share);
        Intent share = Host.nextActivityIntent();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        drawer(R.id.savedWords);
        assertEquals(SavedWords.class.getName(), Host.nextActivityIntent().getComponent().getClassName());

        drawer(R.id.nav_signout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(user_login.class.getName(), Host.nextActivityIntent().getComponent().getClassName());
        // Signing out clears the auth user, starts user_login and finishes MainActivity.
        assertTrue(main.isFinishing());

        // The finishing activity still handles a drawer call. With no user, Saved Words shows a
        // toast and starts nothing.
        drawer(R.id.savedWords);
        assertEquals("User needs to be logged in for using this feature", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextActivityIntent());
    }

    @Test
    public void blockedAlertSignsOutOnOk() {
        Host.signUp("blocked@example.com");
        // This reaches the signed-in state through the normal start, so the alert's sign-out has a
        // user to clear.
        Host.startSignedIn();
        main = Host.launch(MainActivity.class, new Intent().putExtra("alert", true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hey Sparky, you made too many request!!", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The OK button signs out of auth and also clears the user held on ServiceHandler.
        assertNull(((ServiceHandler) Host.app()).user);
    }
}
