/*
 * Stand-in for Firebase Authentication's error for a malformed email or wrong credentials (stubs/).
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
