/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage), a local replacement:
 * gs://bucket/path names the file bucket/path under the folder given by the system property
 * "imptools.storage.dir".
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "imptools.storage.dir";
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** Refuses a URL that is not gs:// with IllegalArgumentException, as the real one does. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        // This refuses https download URLs, which the real method also accepts.
        if (fullUrl == null || !fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket: " + fullUrl);
        }
        return new StorageReference(fullUrl);
    }
}
