/*
 * Robolectric tests of WordActivity, the screen for one word opened from the player on a box. They
 * cover its text fields, web search, the options drawer, play state around the ad shown on back,
 * and next and previous within the box. They also cover saving the word to named lists under
 * users/<uid>/saved_wordlist. setUp signs up a fresh user, plays box 1 from MainActivity and
 * clicks the player's second list entry to open the screen. Tests then drive it with clicks,
 * idling the main looper after each so posted callbacks land.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.fragments.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WordTest {
    private ServiceHandler app;
    private String uid;
    private WordActivity word;

    @Before
    public void setUp() {
        Host.reset();
        app = (ServiceHandler) Host.app();
        // nanoTime keeps each email distinct; the auth stub answers a repeated email with a
        // collision error if its accounts were kept.
        uid = Host.signUp("word" + System.nanoTime() + "@example.com");
        BoxActivity boxes = Host.playBox(Host.startSignedIn(), 1);
        Player player = (Player) boxes.getSupportFragmentManager().findFragmentById(R.id.Playercontainter);
        ((LinearLayout) player.getView().findViewById(R.id.dynamic)).getChildAt(1).performClick();
        word = Host.next(WordActivity.class);
    }

    private String shown(int id) {
        return ((TextView) word.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        word.findViewById(id).performClick();
        // Idling runs what the click posted, such as database stub callbacks, before the test
        // reads results.
        Host.idle();
    }

    private Dialog saveDialog() {
        click(R.id.save);
        // Save is expected to open a dialog, and the latest one is taken.
        return ShadowDialog.getLatestDialog();
    }

    private void addList(String name) {
        Dialog dialog = saveDialog();
        ((EditText) dialog.findViewById(R.id.new_listname)).setText(name);
        dialog.findViewById(R.id.ad_new_list).performClick();
        Host.idle();
    }

    @Test
    public void wordShowsAndBackResumesAfterTheAd() {
        assertEquals("benevolent", shown(R.id.textView));
        assertEquals("kind and generous; meaning well", shown(R.id.textView2));
        assertEquals("A benevolent neighbour paid for the children's school trip.", shown(R.id.textView3));

        click(R.id.search);
        Intent search = Host.nextActivityIntent();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("benevolent", search.getStringExtra(SearchManager.QUERY));

        click(R.id.action_options);
        Host.frames(word);
        // Back with the drawer open should only close it, leaving the activity running.
        word.onBackPressed();
        Host.frames(word);
        assertFalse(((DrawerLayout) word.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(word.isFinishing());

        // Pausing first shows that back resumes play: the ad stub's show() calls onAdClosed at
        // once, and the activity is expected to restart playback and finish.
        click(R.id.play_pause_view);
        assertFalse(app.isPlaying());
        word.onBackPressed();
        Host.idle();
        assertTrue(word.isFinishing());
        assertTrue(app.isPlaying());
    }

    @Test
    public void nextAndPrevStopAtTheEnds() {
        click(R.id.next);
        assertEquals("capricious", shown(R.id.textView));
        // From capricious, three prevs stop at aberration, the first word, instead of wrapping;
        // the eight nexts that follow are expected to stop at frugal, the last.
        for (int i = 0; i < 3; i++) {
            click(R.id.prev);
        }
        assertEquals("aberration", shown(R.id.textView));
        for (int i = 0; i < 8; i++) {
            click(R.id.next);
        }
        assertEquals("frugal", shown(R.id.textView));
        assertEquals("careful to spend little money or use few resources", shown(R.id.textView2));
    }

    @Test
    public void saveToANewListThenToAListedOne() {
        addList("Default");
        assertEquals("Word added to your list", ShadowToast.getTextOfLatestToast());
        Map<?, ?> list = (Map<?, ?>) Host.read("users/" + uid + "/saved_wordlist/Default");
        // A saved word's value is its meaning and example joined by "||", keyed by the word,
        // beside an updation_date string.
        assertEquals("kind and generous; meaning well||A benevolent neighbour paid for the children's school trip.", list.get("benevolent"));
        assertTrue(list.get("updation_date") instanceof String);

        click(R.id.next);
        LinearLayout lists = saveDialog().findViewById(R.id.dynamic);
        TextView first = (TextView) lists.getChildAt(0);
        assertEquals("1. Default", first.getText().toString());
        first.performClick();
        Host.idle();
        // Three entries: benevolent, capricious (shown after next) and updation_date.
        assertEquals(3, ((Map<?, ?>) Host.read("users/" + uid + "/saved_wordlist/Default")).size());
    }

    @Test
    public void listNamesAreChecked() {
        // A blank name is refused with a toast, not saved.
        addList("   ");
        assertEquals("Please enter valid listname", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            addList(name);
        }
        addList("f");
        // A sixth list is refused and not written, so saved_wordlist keeps exactly five children.
        assertEquals("User can have max 5 custom list", ShadowToast.getTextOfLatestToast());
        assertNull(Host.read("users/" + uid + "/saved_wordlist/f"));
        assertEquals(5, ((Map<?, ?>) Host.read("users/" + uid + "/saved_wordlist")).size());

        // With no user loaded, save only toasts.
        app.user = null;
        click(R.id.save);
        assertEquals("User needs to be logged in for using this feature", ShadowToast.getTextOfLatestToast());
    }
}
