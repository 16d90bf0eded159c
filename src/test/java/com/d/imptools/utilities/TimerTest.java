/*
 * Tests for the timer tab at index 0: a countdown and a stopwatch, halving, setting the clock
 * through a dialog, and a list of saved times that can be added, edited, deleted, picked and
 * dragged. clock() joins the clock's texts as hours, minutes, seconds and hundredths. Time is
 * advanced with idleFor, so each reading is exact. The saved times and their order are checked
 * again after a restart.
 */
package com.d.imptools.utilities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.d.imptools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class TimerTest extends UtilitiesTestBase {

    private void openTimer() {
        start();
        openTab(0);
    }

    private String clock() {
        // Joins every text inside the clock container, giving for example "00:05:00:00".
        return String.join("", texts(activity.findViewById(R.id.linearLayout_clock_container)));
    }

    private String startButton() {
        return ((TextView) activity.findViewById(R.id.button_timer_start)).getText().toString();
    }

    private ViewGroup savedTimes() {
        return (ViewGroup) activity.findViewById(R.id.dragLinearLayout_timer);
    }

    /** Types hours, minutes, seconds and hundredths into the open time dialog and presses a button. */
    private void answerDialog(int button, String... fields) {
        // Works on whichever dialog opened last, so the click that opens it must come first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.editText_dialog_hour, R.id.editText_dialog_minutes, R.id.editText_dialog_seconds, R.id.editText_dialog_millis};
        // Fields left out keep what the dialog put in them.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void countsDownPausesGoesOnAndResets() {
        openTimer();
        assertEquals("00:05:00:00", clock());
        click(R.id.button_timer_start);
        assertEquals("STOP", startButton());
        idleFor(1000);
        // One second of running takes 05:00:00 to 04:59:00.
        assertEquals("00:04:59:00", clock());
        click(R.id.button_timer_start);
        assertEquals("START", startButton());
        idleFor(3000);
        // A paused countdown does not move while time passes.
        assertEquals("00:04:59:00", clock());
        click(R.id.button_timer_start);
        idleFor(1500);
        // Resuming for 1.5 s: 04:59:00 minus 01:50 gives 04:57:50.
        assertEquals("00:04:57:50", clock());
        click(R.id.button_timer_refresh);
        idleFor(1000);
        // Refresh restores 5:00 and stops the timer, since a further second leaves the clock
        // unchanged.
        assertEquals("00:05:00:00", clock());
        assertEquals("START", startButton());
    }

    @Test
    public void halfHalvesTheTimerAgainAndAgain() {
        openTimer();
        click(R.id.button_timer_half);
        assertEquals("00:02:30:00", clock());
        click(R.id.button_timer_half);
        // 5:00 halves to 2:30, then to 1:15.
        assertEquals("00:01:15:00", clock());
        click(R.id.button_timer_start);
        idleFor(15000);
        // 15 s of running takes 1:15 to 1:00.
        assertEquals("00:01:00:00", clock());
        click(R.id.button_timer_refresh);
        // Refresh restores 5:00, not the halved value.
        assertEquals("00:05:00:00", clock());
    }

    @Test
    public void stopwatchCountsUpPausesGoesOnAndResets() {
        openTimer();
        click(R.id.textView_timer_or_seconder);
        assertEquals("STOPWATCH", ((TextView) activity.findViewById(R.id.textView_timer_or_seconder)).getText().toString());
        // The half button is hidden in stopwatch mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayout_container_timer_half).getVisibility());
        assertEquals("00:00:00:00", clock());
        click(R.id.button_timer_start);
        idleFor(1500);
        // 1.5 s counts up to 00:00:01:50.
        assertEquals("00:00:01:50", clock());
        click(R.id.button_timer_start);
        idleFor(5000);
        assertEquals("00:00:01:50", clock());
        click(R.id.button_timer_start);
        idleFor(500);
        // 1.50 s plus 0.50 s gives 2.00 s.
        assertEquals("00:00:02:00", clock());
        click(R.id.button_timer_refresh);
        assertEquals("00:00:00:00", clock());
        click(R.id.textView_timer_or_seconder);
        // Switching back to the timer shows the 5:00 countdown again.
        assertEquals("00:05:00:00", clock());
    }

    @Test
    public void tappingTheClockSetsItAndACountdownStopsAtZero() {
        openTimer();
        click(R.id.linearLayout_clock_container);
        // Minutes and seconds above 59 are capped while typing; an empty field counts as 00.
        answerDialog(DialogInterface.BUTTON_POSITIVE, "", "75", "3", "5");
        // Worked example: the empty hour field gives 00 and 75 minutes is capped to 59, giving
        // 00:59:03:05.
        assertEquals("00:59:03:05", clock());
        click(R.id.linearLayout_clock_container);
        answerDialog(DialogInterface.BUTTON_POSITIVE, "0", "0", "2", "50");
        assertEquals("00:00:02:50", clock());
        click(R.id.button_timer_start);
        idleFor(3000);
        // 2.5 s of countdown within a 3 s wait stops at zero, not below, and the button returns to
        // START.
        assertEquals("00:00:00:00", clock());
        assertEquals("START", startButton());
        click(R.id.button_timer_refresh);
        // Refresh restores the last time set, 2:50, not the 5:00 default.
        assertEquals("00:00:02:50", clock());
    }

    @Test
    public void savedTimesAreAddedEditedDeletedPickedAndKept() throws Exception {
        openTimer();
        // The four default saved times, in order.
        assertEquals(Arrays.asList("00:05:00:00", "00:03:00:00", "00:01:30:00", "00:00:45:00"), rows(savedTimes()));
        click(R.id.timer_add_time);
        // A new time is appended after the existing rows.
        answerDialog(DialogInterface.BUTTON_POSITIVE, "1", "2", "3", "4");
        savedTimes().getChildAt(0).findViewById(R.id.linearLayout_time_container).performLongClick();
        // A long press opens the same dialog for that row, and the positive button replaces its
        // time, here 5:00 with 7:00.
        answerDialog(DialogInterface.BUTTON_POSITIVE, "00", "07", "00", "00");
        savedTimes().getChildAt(1).findViewById(R.id.linearLayout_time_container).performLongClick();
        // The neutral button on a long-pressed row deletes it, here 3:00.
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("00:07:00:00", "00:01:30:00", "00:00:45:00", "01:02:03:04"), rows(savedTimes()));
        // A plain click on a row loads its time into the clock.
        savedTimes().getChildAt(3).findViewById(R.id.linearLayout_time_container).performClick();
        idle();
        assertEquals("01:02:03:04", clock());

        restart();
        openTab(0);
        assertEquals(Arrays.asList("00:07:00:00", "00:01:30:00", "00:00:45:00", "01:02:03:04"), rows(savedTimes()));
        // After the restart, the clock shows the first saved time.
        assertEquals("00:07:00:00", clock());
    }

    @Test
    public void savedTimesThatCannotBeSavedAreReported() throws Exception {
        // Uses the saved times' file on tab 0, and the toast is the system's IO error text.
        assertEquals("Input/output error", toastOfAFailedSave("times", 0, R.id.dragLinearLayout_timer));
    }

    @Test
    public void draggingReordersSavedTimesAndTheOrderIsKept() throws Exception {
        openTimer();
        dragFirstDown(savedTimes());
        // The drag swaps the first two saved times.
        assertEquals(Arrays.asList("00:03:00:00", "00:05:00:00", "00:01:30:00", "00:00:45:00"), rows(savedTimes()));
        restart();
        openTab(0);
        assertEquals(Arrays.asList("00:03:00:00", "00:05:00:00", "00:01:30:00", "00:00:45:00"), rows(savedTimes()));
    }
}
