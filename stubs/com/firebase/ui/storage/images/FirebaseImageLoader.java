/*
 * Stand-in for com.firebase.ui.storage.images.FirebaseImageLoader (FirebaseUI Storage), a local
 * replacement: a Glide 3 model loader that streams the local file of a StorageReference.
 */
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Opens a local file, whereas FirebaseUI streams the object from Storage over the
                // network.
                stream = new FileInputStream(reference.getLocalFile());
                return stream;
            }

            @Override
            public void cleanup() {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) { }
            }

            /** Glide's cache key: the gs:// URL. */
            @Override
            public String getId() {
                return reference.toString();
            }

            /** Opening a local file is immediate, so there is nothing in flight to cancel. */
            @Override
            public void cancel() {
            }
        };
    }
}
