package com.d.imptools;

import java.util.Locale;

/**
 * What the whole app shares: the running activity and the device's language.
 */
public class GlobalAdapter {

    public static MainActivity currentContext;
    public static String language = Locale.getDefault().getLanguage();

    public static void setCurrentActivity(MainActivity activity) {
        currentContext = activity;
        language = activity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * A fresh launch opens the Utilities section, whatever was open before.
     */
    public static void applicationStart() {
        MainActivity.drawerOpenedId = R.id.menu_utilities;
    }

    /**
     * Lets the open section use a Back press: true when it did.
     */
    public static boolean backClicked(MainActivity.OpenedFragment openedFragment) {
        switch (openedFragment) {
            case GAMES_LIST:
                return MainActivity.encyclopediaSlidingPageFragment.onBackDown();
            default:
                return false;
        }
    }
}
