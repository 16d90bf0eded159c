package com.d.imptools;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The bottom banner and the interstitial shown between sections, both gone once ads are disabled.
 */
public class AdHelper {
    /**
     * Static, so the banner and the interstitial outlive the activity that made them, until
     * removeAllads drops both.
     */
    private static AdView bannerView;
    private static InterstitialAd interstitialAd;

    /**
     * False when ads are disabled: then nothing is loaded.
     */
    public static boolean init(Activity activity) {
        if (User.getInstance().isAdsDisabled()) return false;
        interstitialAd = new InterstitialAd(activity);
        return true;
    }

    public static void loadBottomBanner(Activity activity, ViewGroup container) {
        bannerView = new AdView(activity);
        container.addView(bannerView);
    }

    /**
     * Does nothing before init, after removeAllads, or while ads are disabled, because the
     * interstitial is null then.
     */
    public static void showIntersitialBanner() {
        if (interstitialAd != null) interstitialAd.show();
    }

    public static void removeAllads() {
        // A banner whose container is already gone has no parent to remove it from.
        if (bannerView != null && bannerView.getParent() != null)
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        bannerView = null;
        interstitialAd = null;
    }
}
