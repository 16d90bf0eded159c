package com.d.imptools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be switched off, so a drag on its content can move
 * something else (the encyclopedia's text pane) instead of scrolling the text.
 */
public class LockableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False stops both intercepting and scrolling. True restores normal ScrollView behaviour.
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked the touches go on to the children and their own listeners.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked this returns false and handles nothing, so the touch goes back up to the
        // parent.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
