/*
 * Checks of three helpers, each built on the Robolectric application cast to ServiceHandler.
 * extract_box_elements turns pipe-separated box text into meaning and example maps plus a word
 * list on the application. localDBhandler keeps a log of cached resources keyed by file name.
 * InternalFileHandler deletes those files.
 */
package com.brimevex.android.greword.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimevex.android.greword.Host;
import com.brimevex.android.greword.models.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private ServiceHandler app() {
        return (ServiceHandler) Host.app();
    }

    @Test
    public void boxTextParsesLinesOfThreeTokens() {
        extract_box_elements parser = new extract_box_elements(app());
        // The first parse fills wordlist; the later assertion shows the second parse replaces that
        // list rather than adding to it.
        parser.extractdata_from_text("zealot|a fanatic|a zealot's speech\nyield|give way|yield to traffic\nwane|decrease|the moon wanes");
        LinkedHashMap<String, LinkedHashMap<String, String>> box = parser
                .extractdata_from_text("arcane | known to few | an arcane rule\nbanal|dull|a banal remark\ncogent|convincing|a cogent case\n");
        assertEquals(Arrays.asList("arcane", "banal", "cogent"), Arrays.asList(box.get("meaning").keySet().toArray()));
        // Words are trimmed but meanings keep their spaces: "arcane " becomes the key "arcane"
        // while " known to few " stays. The trailing newline adds no entry.
        assertEquals(" known to few ", box.get("meaning").get("arcane"));
        assertEquals("a cogent case", box.get("example").get("cogent"));
        // wordlist joins the words in input order with '|'.
        assertEquals("arcane|banal|cogent", app().wordlist);
    }

    @Test
    public void boxTextWithFewerThanThreeLinesOrABrokenLine() {
        // Two lines are too few, so the whole parse gives null.
        assertNull(new extract_box_elements(app()).extractdata_from_text("arcane|known to few|an arcane rule\nbanal|dull|a banal remark"));

        LinkedHashMap<String, LinkedHashMap<String, String>> box = new extract_box_elements(app())
                .extractdata_from_text("arcane|known to few|an arcane rule\nbanal|dull\ncogent|convincing|a cogent case");
        // The two-token line ends the parse: only "arcane", before it, is kept, and "cogent",
        // after it, is dropped too.
        assertEquals(Arrays.asList("arcane"), Arrays.asList(box.get("example").keySet().toArray()));
        assertEquals("arcane", app().wordlist);
    }

    @Test
    public void cacheLogKeepsOneRowAKeyAndFindsTheOldest() {
        localDBhandler db = new localDBhandler(app());
        db.addResource(new Resource("t1_1_0.txt", 300));
        db.addResource(new Resource("t1_2_0.txt", 200));
        // Adding an existing key replaces its row, so t1_1 ends at timestamp 100. The null key
        // adds no row, leaving two.
        db.addResource(new Resource("t1_1_0.txt", 100));
        db.addResource(new Resource(null, 50));
        assertEquals(2, db.getResourceCount());
        assertEquals(100, db.getResource("t1_1_0.txt").getAccess_timestamp());
        // Oldest means lowest access timestamp: 100 beats 200.
        assertEquals("t1_1_0.txt", db.getOldestResource().getR_key());
        // Updating a key with no row returns 0.
        assertEquals(0, db.updateResource(new Resource("t9_9_9.txt", 1)));

        db.deleteResource(new Resource("t1_1_0.txt", 0));
        assertEquals("t1_2_0.txt", db.getOldestResource().getR_key());
        db.truncateTable();
        assertEquals(0, db.getResourceCount());
        // An empty log gives null rather than throwing.
        assertNull(db.getOldestResource());
    }

    @Test
    public void resourceFilesDeleteEvenWhenAlreadyGone() throws IOException {
        InternalFileHandler files = new InternalFileHandler(app(), app());
        assertTrue(new File(app().getFilesDir(), "t1_1_0.txt").createNewFile());
        assertTrue(files.deleteresourcefile(new Resource("t1_1_0.txt", 0)));
        assertFalse(app().getFileStreamPath("t1_1_0.txt").exists());
        // Deleting a file that is already gone still reports true; only a null resource or a
        // no-argument Resource gives false.
        assertTrue(files.deleteresourcefile(new Resource("t1_1_0.txt", 0)));
        assertFalse(files.deleteresourcefile(null));
        assertFalse(files.deleteresourcefile(new Resource()));
    }
}
