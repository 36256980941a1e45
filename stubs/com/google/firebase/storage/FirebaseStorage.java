/*
 * Small working replacement for Firebase Storage (stubs/, not the real SDK): the files lie under a
 * local folder, named by the system property greword.storage, by default stubs/storage under the
 * working directory. Results come back as real Tasks.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("greword.storage", "stubs/storage")).getAbsoluteFile());
    }
}
