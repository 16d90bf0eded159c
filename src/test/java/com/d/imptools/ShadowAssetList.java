package com.d.imptools;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Robolectric lists an asset folder of the resource apk with the paths of every file below it
 * ("sounds" gives "gong/gong1.wav"); a phone gives only the folder's own entries ("gong"). This
 * shadow keeps the first part of each path, as a phone does, so the app runs here as there.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null list is passed on unchanged.
        if (entries == null) return null;
        // The sorted set keeps one entry per folder: "gong/gong1.wav" and "gong/gong2.wav" both
        // give "gong".
        TreeSet<String> names = new TreeSet<>();
        for (String entry : entries) names.add(entry.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
