/*
 * Starts in-app billing and, once setup succeeds, asks which products are owned. Owning the
 * disable_ads product turns ads off through User. Both steps run asynchronously, so ads may be
 * disabled some time after billingInit returns.
 */
package com.d.imptools;

import android.app.Activity;

import com.android.vending.billing.IabHelper;

import java.util.Set;

/**
 * Sets up in-app billing and disables ads when the no-ads purchase is owned.
 */
public class BillingHelper {
    public static final String SKU_DISABLE_ADS = "disable_ads";
    private static BillingHelper billingHelper;
    private IabHelper iabHelper;

    public static BillingHelper getInstance() {
        if (billingHelper == null) billingHelper = new BillingHelper();
        return billingHelper;
    }

    public void billingInit(Activity activity) {
        iabHelper = new IabHelper(activity);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(boolean success) {
                // A failed setup skips the inventory query, so the ads setting stays as it was.
                if (!success) return;
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(boolean success, Set<String> ownedSkus) {
                        if (success && ownedSkus.contains(SKU_DISABLE_ADS)) User.getInstance().disableAds();
                    }
                });
            }
        });
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }
}
