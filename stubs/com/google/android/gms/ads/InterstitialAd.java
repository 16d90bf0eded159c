/*
 * Stand-in for the ad network's full-screen ad, which can't be had here: showing it only writes a
 * line to the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * This shows without loadAd; the real ad must load first.
     */
    public void show() {
        Log.i("InterstitialAd", "interstitial shown");
    }
}
