/*
 * onCreate finds the six fields and buttons and wires login to signin and register to
 * registeruser. Both paths first check that email and password are non-empty. signin opens
 * LoaderActivity with no extra. registeruser also needs a numeric phone; it writes the user record
 * only after registerNewEmail returns a non-empty uid, then opens LoaderActivity marked as a
 * registration.
 */
package com.brimevex.android.greword.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.brimevex.android.greword.LoaderActivity;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.Logger;
import com.brimevex.android.greword.Utils.SimpleCallback;

/**
 * The login screen every screen returns to: sign in with email and password, or register with a
 * user name and phone as well. Both go on to LoaderActivity.
 */
public class user_login extends AppCompatActivity {
    private static final String TAG = "user_login";
    /**
     * The activity itself serves as the context for toasts, intents and FirebaseMethods.
     */
    private Context mContext = this;
    private FirebaseAuth mAuth;
    private FirebaseMethods firebaseMethods;
    EditText email, password, user_name, phone;
    Button login, register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        mAuth = FirebaseAuth.getInstance();
        firebaseMethods = new FirebaseMethods(mContext);
        email = findViewById(R.id.input_email);
        password = findViewById(R.id.input_password);
        user_name = findViewById(R.id.input_username);
        phone = findViewById(R.id.input_phone);
        login = findViewById(R.id.btn_login);
        register = findViewById(R.id.btn_register);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signin();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registeruser();
            }
        });
    }

    /**
     * The service refuses an empty email or password, so neither is sent.
     */
    private boolean credentialsGiven() {
        // The trimmed text is tested, so a field of only spaces counts as empty.
        if (text(email).isEmpty() || text(password).isEmpty()) {
            Toast.makeText(mContext, "Please enter email and password", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void signin() {
        if (!credentialsGiven())
            return;
        // The same trimmed values that were checked are the ones sent.
        mAuth.signInWithEmailAndPassword(text(email), text(password))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // This runs once the task completes, success or failure. Only success
                        // leaves this screen.
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "signInWithEmail:success");
                            openLoader(null);
                        } else {
                            Logger.d(TAG, "signInWithEmail:failure " + task.getException());
                            Toast.makeText(mContext, "Sign in failed : wrong email or password", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void registeruser() {
        if (!credentialsGiven())
            return;
        final Long phone_number;
        try {
            // Empty text, letters, or a value beyond the long range throws NumberFormatException.
            // The user sees a toast and nothing is sent; for example "98-76" is rejected.
            phone_number = Long.valueOf(text(phone));
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
            return;
        }
        // These are copied into finals so the anonymous callback can read them after the
        // asynchronous call returns.
        final String mail = text(email);
        final String name = text(user_name);
        // registerNewEmail shows why a registration failed, and then hands back "".
        firebaseMethods.registerNewEmail(new SimpleCallback<String>() {
            @Override
            public void callback(String uid) {
                if (uid.isEmpty())
                    return;
                // The new record starts unverified, and the phone is stored as the parsed Long,
                // while registerNewEmail is given the raw text.
                firebaseMethods.addNewUser(uid, mail, name, phone_number, false);
                openLoader("user_registration");
            }
        }, mail, name, text(phone), text(password));
    }

    private void openLoader(String from) {
        Intent intent = new Intent(mContext, LoaderActivity.class);
        // Only registration adds "from"; sign-in sends the intent with no extra.
        if (from != null)
            intent.putExtra("from", from);
        startActivity(intent);
        // finish drops this screen, so Back from LoaderActivity does not return to the login form.
        finish();
    }

    /**
     * Every read goes through here, so surrounding spaces never reach the checks or the service.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
