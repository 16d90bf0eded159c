package com.d.imptools;

import android.widget.Toast;

import java.util.Locale;

/**
 * What the whole app shares: the running activity and the device's language.
 */
public class GlobalAdapter {

    /**
     * Null until setCurrentActivity runs. showToast and every other user of it need an activity
     * first.
     */
    public static MainActivity currentContext;
    public static String language = Locale.getDefault().getLanguage();

    public static void setCurrentActivity(MainActivity activity) {
        currentContext = activity;
        // Read from the activity's configuration, which can differ from the default locale read
        // when the class loaded.
        language = activity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * A long Toast from any thread: the list saves and the sections' first loads run off the UI
     * thread, where a Toast cannot be made, so it is posted to the UI thread.
     */
    public static void showToast(final int message) {
        currentContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A fresh launch opens the Utilities section, whatever was open before.
     */
    public static void applicationStart() {
        // drawerOpenedId is static, so otherwise it keeps its value between launches in the same
        // process.
        MainActivity.drawerOpenedId = R.id.menu_utilities;
    }

    /**
     * Lets the open section use a Back press: true when it did.
     */
    public static boolean backClicked(MainActivity.OpenedFragment openedFragment) {
        switch (openedFragment) {
            // Only the games section handles Back itself. Every other section leaves it to the
            // activity.
            case GAMES_LIST:
                return MainActivity.encyclopediaSlidingPageFragment.onBackDown();
            default:
                return false;
        }
    }
}
