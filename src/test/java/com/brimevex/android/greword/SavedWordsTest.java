/*
 * Saves three words into two lists through FirebaseMethods.saveWord for a newly signed-up user,
 * then drives SavedWords. One RecyclerView shows the list names first and, after a tap, that
 * list's words. Tapping a word opens a dialog with next, prev and delete, and a long press on a
 * list opens a dialog with its last-updated date and delete. The tests check the back navigation
 * and the database nodes that are left after each delete.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brimevex.android.greword.Utils.FirebaseMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedWordsTest {
    /**
     * The uid builds the users/<uid>/saved_wordlist paths that the tests read back.
     */
    private String uid;
    private SavedWords saved;
    /**
     * The same RecyclerView holds list names at one level and words at the other.
     */
    private RecyclerView rows;

    @Before
    public void setUp() {
        Host.reset();
        // The nanoTime suffix keeps each test's saved words apart from other runs in the same
        // database.
        uid = Host.signUp("saved" + System.nanoTime() + "@example.com");
        Host.startSignedIn();
        FirebaseMethods firebase = new FirebaseMethods(Host.app());
        firebase.saveWord("Verbs", "mitigate", "to make something less severe", "Trees mitigate the heat.");
        // This word has an empty example, so a dialog with no example text is exercised too.
        firebase.saveWord("Verbs", "obviate", "to remove a need", "");
        firebase.saveWord("Adjectives", "frugal", "careful to spend little", "A frugal meal.");
        // The idle lets the saveWord writes land before SavedWords reads them.
        Host.idle();
        saved = Host.launch(SavedWords.class, new Intent());
        rows = saved.findViewById(R.id.dynamic);
    }

    private String row(int i) {
        // The same view id holds the list name or the word, depending on the level shown.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.saveword_word)).getText().toString();
    }

    private void tap(int i) {
        rows.getChildAt(i).findViewById(R.id.saveword_word).performClick();
        // A tap changes what the list shows, so frames are drawn until the change is done.
        Host.frames(saved);
    }

    private String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpenTheirWordsAndWordsTheirDialog() {
        assertEquals(2, rows.getChildCount());
        // "Adjectives" is shown before "Verbs", though "Verbs" was saved first.
        assertEquals("Adjectives", row(0));
        assertEquals("Verbs", row(1));

        tap(1);
        assertEquals(2, rows.getChildCount());
        assertEquals("mitigate", row(0));
        tap(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("mitigate", shown(dialog, R.id.textView));
        assertEquals("to make something less severe", shown(dialog, R.id.textView2));
        assertEquals("Trees mitigate the heat.", shown(dialog, R.id.textView3));
        dialog.findViewById(R.id.next).performClick();
        // A second next leaves the dialog on "obviate", the list's last word, so paging does not
        // wrap. The two prevs below stop at "mitigate" in the same way.
        dialog.findViewById(R.id.next).performClick();
        assertEquals("obviate", shown(dialog, R.id.textView));
        assertEquals("to remove a need", shown(dialog, R.id.textView2));
        dialog.findViewById(R.id.prev).performClick();
        dialog.findViewById(R.id.prev).performClick();
        assertEquals("mitigate", shown(dialog, R.id.textView));

        // The first back returns from the words to the lists, and the second back opens
        // MainActivity and finishes this screen.
        saved.onBackPressed();
        Host.frames(saved);
        assertEquals("Adjectives", row(0));
        saved.onBackPressed();
        assertEquals(MainActivity.class.getName(), Host.nextActivityIntent().getComponent().getClassName());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void deletingTheLastWordDropsTheListDate() {
        tap(0);
        // The first tap opens Adjectives and the second tap opens its only word, "frugal".
        tap(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_word).performClick();
        Host.frames(saved);
        // Deleting a list's last word removes the whole list node, including its date, and leaves
        // one row.
        assertNull(Host.read("users/" + uid + "/saved_wordlist/Adjectives"));
        assertEquals(1, rows.getChildCount());
        assertEquals("Verbs", row(0));
    }

    @Test
    public void listOptionsShowTheDateAndDeleteTheList() {
        // A long press on the Verbs row opens the list's options instead of its words.
        Host.longPress(rows.getChildAt(1).findViewById(R.id.saveword_word));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Verbs", shown(dialog, R.id.textView));
        // The date shown is the updation_date value stored under the list, after a fixed "Last
        // updated :" label.
        assertEquals("Last updated :" + Host.read("users/" + uid + "/saved_wordlist/Verbs/updation_date"),
                shown(dialog, R.id.textView2));
        dialog.findViewById(R.id.delete_word).performClick();
        Host.frames(saved);
        assertNull(Host.read("users/" + uid + "/saved_wordlist/Verbs"));
        assertEquals(1, rows.getChildCount());

        Host.longPress(rows.getChildAt(0).findViewById(R.id.saveword_word));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_word).performClick();
        Host.idle();
        // Deleting the last list removes the whole saved_wordlist node and goes back to
        // MainActivity.
        assertNull(Host.read("users/" + uid + "/saved_wordlist"));
        assertEquals(MainActivity.class.getName(), Host.nextActivityIntent().getComponent().getClassName());
    }
}
