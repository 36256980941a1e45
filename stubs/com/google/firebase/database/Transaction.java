/*
 * Part of the Realtime Database replacement (stubs/): a read-modify-write of one node, run while
 * nothing else writes.
 */
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private Result() {
        }
    }

    public static Result success(MutableData data) {
        return new Result();
    }
}
