/*
 * Stand-in for Firebase Storage, which no registry here serves: it only builds references.
 * Nothing is uploaded or downloaded.
 */
package com.google.firebase.storage;

public final class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * @return the reference to the bucket's root
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
