/*
 * Part of the Realtime Database replacement (stubs/): why a read was cancelled. The in-memory tree
 * never cancels one, so nothing makes it here; the app's listeners name the type.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
