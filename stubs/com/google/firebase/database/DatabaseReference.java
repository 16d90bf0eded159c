/*
 * Stand-in for com.google.firebase.database.DatabaseReference, a local replacement: a path in the
 * local JSON database file (see FirebaseDatabase) whose children are reported to listeners.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DatabaseReference {
    /** How often the file is read again for changes, on the main looper. */
    public static final long POLL_MILLIS = 1000;
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Like the real service, reports every child of this node to the listener as onChildAdded on
     * the main thread, in key order; then the file is read again every POLL_MILLIS and the
     * differences arrive as onChildAdded, onChildChanged and onChildRemoved. A file that can't be
     * read or parsed is skipped until it can.
     */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private JSONObject last = new JSONObject();

            @Override
            public void run() {
                JSONObject now = read();
                if (now != null) {
                    String previous = null;
                    for (String key : sortedKeys(now)) {
                        if (!last.has(key)) listener.onChildAdded(new DataSnapshot(key, now.opt(key)), previous);
                        else if (!String.valueOf(last.opt(key)).equals(String.valueOf(now.opt(key))))
                            listener.onChildChanged(new DataSnapshot(key, now.opt(key)), previous);
                        previous = key;
                    }
                    for (String key : sortedKeys(last)) {
                        if (!now.has(key)) listener.onChildRemoved(new DataSnapshot(key, last.opt(key)));
                    }
                    last = now;
                }
                // This polling never stops, whereas a real listener is detached with
                // removeEventListener.
                handler.postDelayed(this, POLL_MILLIS);
            }
        });
        return listener;
    }

    /** This node's object in the file now (empty when absent), or null when the file is unreadable. */
    private JSONObject read() {
        String name = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        File file = name == null ? null : new File(name);
        if (file == null || !file.isFile()) return new JSONObject();
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try { in.readFully(bytes); } finally { in.close(); }
            JSONObject node = new JSONObject(new String(bytes, "UTF-8"));
            for (String part : path.split("/")) {
                node = node.optJSONObject(part);
                if (node == null) return new JSONObject();
            }
            return node;
        } catch (Exception e) {
            Log.e("FirebaseDatabase", "can't read " + file, e);
            return null;
        }
    }

    /** The real service's child order: integer keys first by value, then the rest as strings. */
    private static List<String> sortedKeys(JSONObject node) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = node.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Ten-digit keys such as 2000000000 sort as strings here, though the real order
                // takes any 32-bit integer key as a number.
                boolean aInt = a.matches("-?[0-9]{1,9}"), bInt = b.matches("-?[0-9]{1,9}");
                if (aInt && bInt) return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                return aInt ? -1 : bInt ? 1 : a.compareTo(b);
            }
        });
        return keys;
    }
}
