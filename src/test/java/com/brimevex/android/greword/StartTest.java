package com.brimevex.android.greword;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brimevex.android.greword.profile.user_login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.signedOut();
    }

    @Test
    public void nobodySignedInLandsOnLogin() {
        LoaderActivity loader = Host.launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.next(user_login.class);
        assertTrue(loader.isFinishing());
    }
}
