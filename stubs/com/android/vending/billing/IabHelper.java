/*
 * Stand-in for the in-app billing service and its IabHelper, which can't be had here. There is no
 * store: setup succeeds and the inventory owns nothing. Only a test may record a purchase, with
 * setOwnedForTest.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean success);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean success, Set<String> ownedSkus);
    }

    private static final Set<String> ownedSkus = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and no billing service is ever bound; the real helper binds one in
     * startSetup.
     */
    public IabHelper(Context context) {
    }

    /** For tests only: the store reports the sku as bought from now on. */
    public static void setOwnedForTest(String sku) {
        ownedSkus.add(sku);
    }

    /** For tests only: the store forgets every purchase. */
    public static void clearOwnedForTest() {
        ownedSkus.clear();
    }

    /** Answers on the main thread, as the service connection does. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(true);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Set<String> owned = new HashSet<>(ownedSkus);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(true, owned);
            }
        });
    }

    /** No purchase flow is ever started here, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
