/*
 * Part of the Realtime Database replacement (stubs/): a value that can't be stored or read back.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
