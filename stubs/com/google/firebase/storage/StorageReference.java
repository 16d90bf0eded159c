/*
 * Stand-in for com.google.firebase.storage.StorageReference, a local replacement: a gs:// URL and
 * the local file it names (see FirebaseStorage).
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    /** The local file (not a member of the real class): bucket/path under the storage folder. */
    public File getLocalFile() {
        return new File(System.getProperty(FirebaseStorage.DIR_PROPERTY, ""), url.substring("gs://".length()));
    }

    @Override
    public String toString() {
        return url;
    }
}
