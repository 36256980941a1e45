/*
 * Robolectric tests of start-up through LoaderActivity. With nobody signed in, the loader should
 * hand over to user_login and finish. With no active network, it should show a toast. A signed-in
 * user with a record should be loaded into the ServiceHandler application and reach MainActivity,
 * while one without a record should be signed out. The last test checks that the Config_App
 * service, started after the loader, trims the cache log and its files. Each test begins with
 * Host.reset().
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;

import com.google.firebase.auth.FirebaseAuth;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.localDBhandler;
import com.brimevex.android.greword.models.Resource;
import com.brimevex.android.greword.profile.user_login;
import com.brimevex.android.greword.services.Config_App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void nobodySignedInLandsOnLogin() {
        LoaderActivity loader = Host.launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.next(user_login.class);
        assertTrue(loader.isFinishing());
    }

    @Test
    public void noNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, and the loader is
        // expected to toast instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Please check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserIsLoadedAndMainOpens() throws Exception {
        Host.signUp("start@example.com");
        MainActivity main = Host.startSignedIn();
        ServiceHandler app = (ServiceHandler) Host.app();
        assertEquals("start@example.com", app.user.getEmail());
        // The auth stub creates accounts with no display name, so "Ada" is expected from the user
        // record rather than from the auth account.
        assertEquals("Ada", app.user.getUser_name());
        assertTrue(app.MainActivityloaded);
        assertFalse(main.isFinishing());
        // The loader leaves the back stack once hidden, so coming back never lands on it stopped.
        ActivityInfo loader = app.getPackageManager().getActivityInfo(new ComponentName(app, LoaderActivity.class), 0);
        assertTrue((loader.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void signedInWithoutRecordIsSignedOut() {
        // Creating the account also signs it in through the auth stub, yet nothing is written
        // under users/. The loader should then sign out, toast and go to login.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("norecord@example.com", "secret1");
        LoaderActivity loader = Host.launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        Host.next(user_login.class);
        assertTrue(loader.isFinishing());
    }

    @Test
    public void configTrimsTheCacheLogFromOver30To25() throws IOException {
        Host.signUp("trim@example.com");
        localDBhandler db = new localDBhandler(Host.app());
        // 31 entries is one over the 30 in the test name; timestamps 1000 to 1030 make t1_0 the
        // oldest and t1_30 the newest.
        for (int i = 0; i < 31; i++) {
            String key = "t1_" + i + "_0.txt";
            new File(Host.app().getFilesDir(), key).createNewFile();
            db.addResource(new Resource(key, 1000 + i));
        }
        Host.launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.startNextService(Config_App.class);
        // The wait ends once the next activity start is queued, which the test takes as the point
        // where trimming is done.
        Host.idleUntil(() -> Host.shadowApp().peekNextStartedActivity() != null);
        assertEquals(25, db.getResourceCount());
        for (int i = 0; i < 31; i++) {
            // Trimming 31 rows to 25 drops the six oldest, i = 0 to 5, so only the files for i >=
            // 6 should remain on disk.
            assertEquals("file " + i, i >= 6, Host.app().getFileStreamPath("t1_" + i + "_0.txt").exists());
        }
        // With t1_0 to t1_5 gone, the oldest row left is the one with timestamp 1006.
        assertEquals("t1_6_0.txt", db.getOldestResource().getR_key());
    }
}
