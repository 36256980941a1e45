/*
 * Stand-in for Firebase Authentication's error for a password under 6 characters (stubs/); like the
 * service's, it is a kind of invalid-credentials error.
 */
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
