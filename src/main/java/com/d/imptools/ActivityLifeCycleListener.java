package com.d.imptools;

/**
 * Receives the activity's resume and pause, for parts that outlive a single fragment view.
 */
public interface ActivityLifeCycleListener {
    /**
     * Called when the activity resumes; onPauseCalled runs when it pauses.
     */
    void onResumeCalled();

    void onPauseCalled();
}
