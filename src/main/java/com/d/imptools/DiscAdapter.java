/*
 * Stores and loads Java-serialized objects, one per key, in the app's private files. It reaches
 * those files through the activity held in GlobalAdapter.currentContext, which must be set before
 * either call. Both methods are synchronized, so calls through the one shared instance run one at
 * a time.
 */
package com.d.imptools;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key in a private file named by the key.
 */
public class DiscAdapter {

    private static DiscAdapter discAdapter;

    private DiscAdapter() {
    }

    public static DiscAdapter getInstance() {
        if (discAdapter == null) discAdapter = new DiscAdapter();
        return discAdapter;
    }

    /**
     * A missing or unreadable file gives null.
     */
    synchronized public Object getObjectFromDisc(String key) {
        // A key with no file yet returns null without printing anything; read and class errors are
        // printed and also return null.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(GlobalAdapter.currentContext.openFileInput(key))) {
            return objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    synchronized public void saveObjectToDisc(Object object, String key) {
        // MODE_PRIVATE replaces any earlier file for the key. A failed write is only printed, so
        // the caller is not told it failed.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(GlobalAdapter.currentContext.openFileOutput(key, Context.MODE_PRIVATE))) {
            objectOutputStream.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
