/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), a local
 * replacement: the whole database is the JSON file named by the system property
 * "imptools.database.file"; no property or no such file is an empty database.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "imptools.database.file";
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * The real service keeps a disk cache across restarts when enabled; the local file already
     * outlives the process, so there is nothing to switch here.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        // The path is not checked here, whereas the real call rejects '.', '#', '$', '[' and ']'.
        return new DatabaseReference(path);
    }
}
