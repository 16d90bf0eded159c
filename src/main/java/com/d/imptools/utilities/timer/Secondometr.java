package com.d.imptools.utilities.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.d.imptools.R;

import java.util.Locale;

/**
 * Drives the main clock of TimerFragment2 as a countdown timer or as a stopwatch. Ticks are posted
 * to a Handler on the main looper, so the views only change on the UI thread; elapsed time is read
 * from SystemClock.elapsedRealtime(), so a late tick never adds drift.
 */
public class Secondometr {
    /**
     * One tick per 10 ms matches the smallest unit shown, hundredths of a second, so each
     * hundredth gets drawn.
     */
    private static final long TICK_MILLIS = 10;

    private final Context context;
    private final TextView hoursView, minutesView, secondsView, millisView;
    private final TextView startButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isTimer = true;
    private boolean running;
    private long timerMaxValue;
    private int halfCount = 1;
    /**
     * The time the views show now, in ms.
     */
    private long shownMillis;
    /**
     * The value counted from (remaining time for the timer, elapsed time for the stopwatch) and
     * the clock reading when counting started.
     */
    private long baseMillis;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already taken off the queue when pause() ran still ends here without
            // drawing or posting again.
            if (!running) return;
            long passed = SystemClock.elapsedRealtime() - startedAt;
            if (isTimer) {
                // Remaining time comes from the clock reading, not from a count of ticks, so a
                // late tick still shows the true value.
                long left = baseMillis - passed;
                if (left <= 0) {
                    // The countdown is over: show zero and let the start button start again.
                    running = false;
                    setTimeToViews(0, true);
                    startButton.setText(context.getString(R.string.START));
                    return;
                }
                setTimeToViews(left, false);
                // The last delay shrinks to the time left: with 4 ms left, the next tick comes in
                // 4 ms and lands on zero instead of up to 6 ms late.
                handler.postDelayed(this, Math.min(TICK_MILLIS, left));
            } else {
                setTimeToViews(baseMillis + passed, false);
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    /**
     * The start button is set back to START when counting stops. The refresh button's clicks are
     * handled by the fragment itself, so the clock does not use it.
     */
    public Secondometr(Context context, TextView hoursView, TextView minutesView, TextView secondsView,
                       TextView millisView, TextView startButton, TextView refreshButton) {
        this.context = context;
        this.hoursView = hoursView;
        this.minutesView = minutesView;
        this.secondsView = secondsView;
        this.millisView = millisView;
        this.startButton = startButton;
    }

    /**
     * true: counts down (timer); false: counts up (stopwatch). Does not stop a running count.
     */
    public void setTimer(boolean isTimer) {
        this.isTimer = isTimer;
    }

    public void setTimerMaxValue(long timerMaxValue) {
        this.timerMaxValue = timerMaxValue;
    }

    /**
     * The timer's full value is divided by 2^(halfCount-1) when it is shown again by stop().
     */
    public void setHalfCount(int halfCount) {
        this.halfCount = halfCount;
    }

    /**
     * Shows millis as "HH", "MM", "SS" and hundredths, two digits each. While nothing is counting,
     * only calls with ignoreRunState true draw, so a late tick cannot overwrite a reset clock.
     */
    public void setTimeToViews(long millis, boolean ignoreRunState) {
        // A call with ignoreRunState false draws only while counting.
        if (!running && !ignoreRunState) return;
        shownMillis = millis;
        // Hours are not wrapped at 24, so 25 hours shows "25". Example: 83,456 ms gives "00",
        // "01", "23", "45".
        hoursView.setText(String.format(Locale.US, "%02d", millis / 3600000));
        minutesView.setText(String.format(Locale.US, "%02d", millis / 60000 % 60));
        secondsView.setText(String.format(Locale.US, "%02d", millis / 1000 % 60));
        millisView.setText(String.format(Locale.US, "%02d", millis / 10 % 100));
    }

    /**
     * Counts down from millis and stops at zero.
     */
    public void startTimer(long millis) {
        isTimer = true;
        count(millis);
    }

    /**
     * Runs the stopwatch on from the time shown.
     */
    public void start() {
        // After pause() the stopwatch goes on from the paused time. After stop() it starts again
        // from zero.
        isTimer = false;
        count(shownMillis);
    }

    /**
     * Stops counting and keeps the time shown.
     */
    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops counting and shows the timer's (halved) value again, or zero for the stopwatch; the
     * start button reads START again.
     */
    public void stop() {
        pause();
        // With halfCount 1 the full value is shown. For example, 60,000 ms with halfCount 3 shows
        // 60,000 / 4 = 15,000 ms.
        setTimeToViews(isTimer ? timerMaxValue / (long) Math.pow(2, halfCount - 1) : 0, true);
        startButton.setText(context.getString(R.string.START));
    }

    private void count(long fromMillis) {
        // Pending ticks are dropped first, so a restart never leaves two tick chains posting side
        // by side.
        handler.removeCallbacks(tick);
        baseMillis = fromMillis;
        startedAt = SystemClock.elapsedRealtime();
        running = true;
        setTimeToViews(fromMillis, true);
        handler.postDelayed(tick, TICK_MILLIS);
    }
}
