/*
 * Starts an endless alpha animation when the view is attached and clears it when it is detached,
 * so only views in a window animate.
 */
package com.d.imptools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A TextView whose text slowly fades out and in while it is on screen.
 */
public class TextPulse extends TextView {

    public TextPulse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each 1500 ms pass fades from full to 40% opacity, and REVERSE brings it back, so one
        // whole pulse takes 3 seconds.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(1500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
