/*
 * Stand-in for Firebase Storage's reference, which no registry here serves: a path in the
 * default bucket.
 */
package com.google.firebase.storage;

public final class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    @Override
    public String toString() {
        return path;
    }
}
