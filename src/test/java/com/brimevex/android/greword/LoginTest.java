/*
 * Drives the user_login screen through its text fields and its login and register buttons, then
 * checks the auth state, the toasts, the next started activity and the users/<uid> record. Each
 * test starts signed out with a new user_login. The helpers type into the fields, click, and then
 * idle the main looper so the auth callbacks run before any assert.
 */
package com.brimevex.android.greword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.brimevex.android.greword.profile.user_login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new instance of the screen is created for each test by setUp.
     */
    private user_login login;

    @Before
    public void setUp() {
        Host.reset();
        login = Host.launch(user_login.class, new Intent());
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void signIn(String email, String password) {
        type(R.id.input_email, email);
        type(R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Without this idle, the sign-in listener's toast or activity start would not yet have run
        // when the asserts read them.
        Host.idle();
    }

    private void register(String email, String password, String phone) {
        type(R.id.input_email, email);
        type(R.id.input_password, password);
        // A fixed user name is typed; registerWritesTheRecordAndOpensLoader checks that it reaches
        // the record.
        type(R.id.input_username, "Grace");
        type(R.id.input_phone, phone);
        login.findViewById(R.id.btn_register).performClick();
        Host.idle();
    }

    @Test
    public void signInOpensLoader() {
        Host.signUp("signin@example.com");
        // Host.signUp leaves the new account signed in, so it is signed out again and the login
        // has to go through the screen.
        Host.reset();
        signIn("signin@example.com", "secret1");
        assertEquals("signin@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Host.next throws unless LoaderActivity is the next activity started.
        Host.next(LoaderActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStays() {
        Host.signUp("wrong@example.com");
        Host.reset();
        // The password differs from the "secret1" that Host.signUp used.
        signIn("wrong@example.com", "secret2");
        assertEquals("Sign in failed : wrong email or password", ShadowToast.getTextOfLatestToast());
        // An empty password gets its own message, and this is kept apart from the wrong-password
        // case.
        signIn("wrong@example.com", "");
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Host.nextActivityIntent());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWritesTheRecordAndOpensLoader() {
        register("new@example.com", "secret1", "5550123");
        Intent next = Host.nextActivityIntent();
        assertEquals(LoaderActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells LoaderActivity that the user came from registration rather than from
        // sign-in.
        assertEquals("user_registration", next.getStringExtra("from"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> record = (Map<?, ?>) Host.read("users/" + uid);
        assertEquals("Grace", record.get("user_name"));
        // The phone is typed as the text "5550123" and is stored as the long 5550123.
        assertEquals(5550123L, record.get("phone_number"));
        assertEquals(false, record.get("is_verified"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationFailuresSayWhy() {
        register("weak@example.com", "abc", "1");
        assertEquals("Registration failed : weak_password", ShadowToast.getTextOfLatestToast());
        register("not-an-email", "secret1", "1");
        assertEquals("Registration failed : malformed_email", ShadowToast.getTextOfLatestToast());
        // The first registration of this email succeeds. Its LoaderActivity intent is taken off
        // the queue here, so the assertNull at the end only sees starts made after it.
        register("taken@example.com", "secret1", "1");
        Host.nextActivityIntent();
        register("taken@example.com", "secret1", "1");
        assertEquals("Registration failed : email already exists", ShadowToast.getTextOfLatestToast());
        // The text is not a number, so the phone check rejects it.
        register("phone@example.com", "secret1", "call me");
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextActivityIntent());
    }
}
