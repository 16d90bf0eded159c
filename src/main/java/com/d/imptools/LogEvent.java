package com.d.imptools;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports what the user does to the analytics service.
 */
public class LogEvent {
    private final FirebaseAnalytics firebaseAnalytics;

    public LogEvent(Context context) {
        // getInstance returns the app's single analytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Reports the screen now open; a null class override reports the activity's class.
     */
    public void setScreen(Activity activity, String screenName, String screenClassOverride) {
        // setCurrentScreen must be called on the main thread, so call this from UI code.
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
    }
}
