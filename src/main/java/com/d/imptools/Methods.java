package com.d.imptools;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.d.imptools.music.MusicFragmentSlidingTabs;

/**
 * Names of files the user picks (music tracks added from the device).
 */
public class Methods {

    /**
     * The file's display name as its content provider gives it. A Uri no provider answers for
     * (a file Uri, or a provider that gives no name) falls back to the Uri's last path segment.
     */
    public static String getFileName(Uri uri) {
        String name = null;
        // Only the display name is asked for, so it is column 0.
        Cursor cursor = GlobalAdapter.currentContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // An empty cursor leaves the name null, which falls back to the path segment.
                if (cursor.moveToFirst()) name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * The file's name without its .mp3 or .wav ending, the same way the bundled tracks are named.
     */
    public static String getMusicFileName(Uri uri) {
        // The lookahead (?=$) ties the match to the end of the name, so an ending inside the name
        // stays. A name with neither ending comes back whole.
        return getFileName(uri).replaceFirst(MusicFragmentSlidingTabs.FILES_FORMATS + "(?=$)", "");
    }
}
