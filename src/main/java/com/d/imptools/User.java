/*
 * Process-wide singleton for the user's ad choice, loaded lazily from disk under the key "user"
 * with a new instance as fallback. disableAds sets the flag, saves the object under the same key
 * and removes the ads.
 */
package com.d.imptools;

import java.io.Serializable;

public class User implements Serializable {

    private static User user;
    private boolean adsDisabled = false;
    private User() {
    }

    public static User getInstance() {
        if (user == null) {
            user = (User) DiscAdapter.getInstance().getObjectFromDisc("user");
            if (user == null) user = new User();
        }
        return user;
    }

    /**
     * Returns true whenever GlobalAdapter.language is "ru", in any letter case, whatever the
     * stored flag says.
     */
    public boolean isAdsDisabled() {
        return
                GlobalAdapter.language.toLowerCase().equals("ru") ?
                        true : adsDisabled
                ;
    }

    public void disableAds() {
        adsDisabled = true;
        DiscAdapter.getInstance().saveObjectToDisc(this, "user");
        AdHelper.removeAllads();
    }
}
