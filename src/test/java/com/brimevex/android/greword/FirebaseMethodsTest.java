/*
 * Robolectric checks of two database writes made by the app's own code: the users/<uid> record
 * that FirebaseMethods writes for a Google sign-in, and the hourly error counter that WordActivity
 * bumps when it starts with no box text. The error test also checks the recovery, which is a
 * toast, a cleared text_loaded flag and a hand-off to LoaderActivity. Host.reset runs before each
 * test, so no one is signed in and the cached box text is empty.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.ServiceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMethodsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void googleSignInRecord() {
        FirebaseUser user = new FirebaseUser("google-uid-1", "g@example.com", "Grace Hopper");
        assertEquals(1, new FirebaseMethods(Host.app()).updateUserDetailsFromGlogin(user));
        Map<?, ?> record = (Map<?, ?>) Host.read("users/google-uid-1");
        assertEquals("Grace Hopper", record.get("user_name"));
        assertEquals("g@example.com", record.get("email"));
        // The Google path has no phone to give, so phone_number is stored as the long 0, and
        // is_verified is stored as false.
        assertEquals(0L, record.get("phone_number"));
        assertEquals(false, record.get("is_verified"));
    }

    @Test
    public void errorPathCountsAndGoesBackToTheLoader() {
        // The counter is keyed by the local date and hour. At 14:05 on a given day the path is
        // error_log/<yyyyMMdd>/14/WordActivity_oncreate/Something Went Wrong.
        String path = "error_log/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())
                + "/" + new SimpleDateFormat("HH", Locale.getDefault()).format(new Date())
                + "/WordActivity_oncreate/Something Went Wrong";
        Object before = Host.read(path);
        // The node may already hold a count from earlier runs, so the test measures the increase
        // from it; a missing node counts as 0.
        long start = before == null ? 0 : (Long) before;

        ServiceHandler app = (ServiceHandler) Host.app();
        // The flag claims the text is loaded, but reset has emptied the cache, so WordActivity's
        // onCreate takes its error path.
        app.text_loaded = true;
        WordActivity word = Host.launch(WordActivity.class, new Intent());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(start + 1, Host.read(path));
        assertFalse(app.text_loaded);
        assertEquals(LoaderActivity.class.getName(), Host.nextActivityIntent().getComponent().getClassName());
        assertTrue(word.isFinishing());

        // The flag is now false, yet a second launch still reaches the same path, and the count
        // goes to start + 2. Each failure therefore adds one rather than setting the count to 1.
        Host.launch(WordActivity.class, new Intent());
        assertEquals(start + 2, Host.read(path));
    }
}
