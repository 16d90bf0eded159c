/*
 * Runs a stopwatch and a countdown timer on one clock display, next to two reorderable lists of
 * "M:SS.hh" times. Tapping a row in the right list arms the countdown with its time. The left list
 * holds points at which a running stopwatch highlights the matching row and rings a bell. One
 * image steps through the states kept in timerRunState, and each run is a worker thread that holds
 * timerLock for its whole loop, polls that state every step and posts display updates through
 * clockSetText. UI handlers change timerRunState before taking timerLock, so a running loop exits
 * and frees the lock first. Each list is kept index-aligned with the rows of its DragLinearLayout,
 * which the swap, edit and delete handlers all rely on.
 */
package com.d.imptools.utilities.timer;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor already reads files and resources through GlobalAdapter.currentContext, so that
 * context must be set before the fragment is created. onCreateView then builds one row per list
 * entry and wires the clock image and both add buttons.
 */
public class TimerFragment extends Fragment {
    private TextView minutesView, secondsView, millisView;
    private View rootView, builderView;
    private DragLinearLayout dragLinearLayoutRight, dragLinearLayoutLeft;
    /**
     * Worker loops sleep this long between ticks, so the clock and the time-point checks update
     * roughly twenty times a second.
     */
    private int timerStepMillis = 50;
    /**
     * Clock value in ms: elapsed time while the stopwatch runs, remaining time while a countdown
     * runs or is armed. UI handlers and worker threads both read and write it.
     */
    private long timerMillis;
    
    /**
     * Group 1 is minutes, group 2 two-digit seconds and group 5 one to three fraction digits after
     * "." or ",". Only the row tap in addOneTimeView parses with it.
     */
    private String timePattern = "([0-9]*):([0-9]{2})((\\.|,)([0-9]{1,3}))?";
    
    /**
     * States: 0 idle, 1 stopwatch running, 2 stopped with the last value shown, 3 countdown armed,
     * 4 countdown running. Worker loops poll this every step while UI handlers write it.
     */
    volatile int timerRunState = 0;
    /**
     * Both worker loops hold this for their whole run, so a stopwatch and a countdown never run at
     * once. UI handlers that set timerMillis take it only after changing timerRunState.
     */
    private final Object timerLock = new Object();
    
    public TimerFragment() {
        super();
        
        // A list stays null when its file is missing or unreadable, and the null checks below then
        // fill it from the resource arrays.
        getTimesListFromDisk();
        if (times == null) {
            times = new ArrayList<String>();
            for (String time: GlobalAdapter.currentContext.getResources().getStringArray(R.array.times))
                times.add(time);
        }
        
        if (timePoints == null) {
            timePoints = new ArrayList<String>();
            for (String time: GlobalAdapter.currentContext.getResources().getStringArray(R.array.time_points))
                timePoints.add(time);
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.utilities_timer, null);
        
        minutesView = (TextView) rootView.findViewById(R.id.textView_timer_minutes);
        secondsView = (TextView) rootView.findViewById(R.id.textView_timer_seconds);
        millisView = (TextView) rootView.findViewById(R.id.textView_timer_millis);
        
        dragLinearLayoutRight = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_timer_right);
        dragLinearLayoutLeft = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_timer_left);
        ScrollView scrollViewRight = (ScrollView) rootView.findViewById(R.id.scrollView_timer_right);
        ScrollView scrollViewLeft = (ScrollView) rootView.findViewById(R.id.scrollView_timer_left);
        
        dragLinearLayoutRight.setContainerScrollView(scrollViewRight);
        dragLinearLayoutLeft.setContainerScrollView(scrollViewLeft);
        
        // Rows are appended in list order, so a row's index in its layout equals its index in the
        // list. The swap, edit and delete handlers depend on that.
        for (final String time: times)
            addOneTimeView(time, inflater);
            
        for (final String timePoint: timePoints)
            addOneTimePoint(timePoint, inflater);
            
        dragLinearLayoutRight.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener(){
                @Override
                public void onSwap(View firstView, int firstPosition,
                                   View secondView, int secondPosition) {
                    // Mirrors the drag swap in times at the two positions the library reports, so
                    // list order keeps matching row order.
                    String firstTime = times.get(firstPosition);
                    String secondTime = times.get(secondPosition);
                    times.set(firstPosition, secondTime);
                    times.set(secondPosition, firstTime);
                    
                    new Thread(new Runnable() { public void run() { saveTimesListToDisk(); } }).start();
                }
            });
        dragLinearLayoutLeft.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener(){
                @Override
                public void onSwap(View firstView, int firstPosition,
                                   View secondView, int secondPosition) {
                    // The same swap for timePoints. A running stopwatch reads timePoints by index
                    // on every tick, so a reorder takes effect on its next step.
                    String firstTime = timePoints.get(firstPosition);
                    String secondTime = timePoints.get(secondPosition);
                    timePoints.set(firstPosition, secondTime);
                    timePoints.set(secondPosition, firstTime);
                    
                    new Thread(new Runnable() { public void run() { saveTimesListToDisk(); } }).start();
                }
            });
            
        final ImageView timerImage = (ImageView) rootView.findViewById(R.id.imageView_timer_main_image);
        
        timerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From 1 or 4 a tap stops the run; from 2 it resets to zero; from 0 it starts
                    // the stopwatch; from 3 it counts down from the armed timerMillis. A stopped
                    // countdown therefore does not resume: the next tap clears it.
                    if (timerRunState == 1 || timerRunState == 4) {
                        stopwatchPause();
                    } else if (timerRunState == 2) {
                        stopwatchRefresh();
                    } else if (timerRunState == 0) {
                        stopwatchStart();
                    } else if (timerRunState == 3) {
                        timerStart(timerMillis);
                    }
                }
            });
        timerImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    // buildTimeAlertDialog has just replaced builderView, so these lookups must
                    // follow it. The final locals keep this dialog's fields for the button
                    // handler.
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Setting state 3 before taking timerLock makes a running loop in
                                // state 1 or 4 leave at its next check and release the lock.
                                // Otherwise this UI thread would wait on the lock for as long as
                                // the run lasted.
                                timerRunState = 3;
    
                                synchronized(timerLock) {
                                    try {
                                        // The "0" prefix turns an empty field into 0, and the
                                        // third field holds hundredths, hence the ×10. Example:
                                        // minutes "1", seconds "30", hundredths "05" gives 50 +
                                        // 30000 + 60000 = 90050 ms.
                                        timerMillis = (Long.parseLong("0" + millis.getText().toString()) * 10) +
                                            (Long.parseLong("0" + seconds.getText().toString()) * 1000) +
                                            (Long.parseLong("0" + minutes.getText().toString()) * 60000);
                                        // A zero total leaves nothing to count down, so the state
                                        // falls back to idle and the clock is left as it was.
                                        if (timerMillis == 0)
                                            timerRunState = 0;
                                        else
                                            clockSetText(timerMillis, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                                public void run() {Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_time_format, Toast.LENGTH_LONG).show(); }
                                            });
                                    }
                                }
                            }
                        });
                    dialog.create().show();
                    return true;
                }
            });
            
        rootView.findViewById(R.id.icon_add_time_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    dialog.setPositiveButton(R.string.CREATE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Fields are converted to ms and formatted back, which normalises
                                // overflow. For example, 90 min stays "90", but seconds are capped
                                // at 59 by the TextWatcher. Input that is no number, or too long
                                // for one, is reported and adds nothing.
                                long addMillis = dialogMillis(minutes, seconds, millis);
                                if (addMillis < 0) return;
                                // Example: 125300 ms gives toMinutes 2, toSeconds 125 % 60 = 5 and
                                // 12530 % 100 = 30, stored as "02:05.30".
                                String minutesToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(addMillis));
                                String secondsToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(addMillis) % 60);
                                String millisToAdd = String.format("%02d", (addMillis / 10) % 100);
                                
                                // The row and the list entry are both appended at the end, which
                                // keeps their indexes aligned.
                                addOneTimeView(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd, inflater);
                                times.add(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd);
                                saveTimesListToDisk();
                            }
                        });
                    dialog.create().show();
                }
            });
            
        // Each addOneTimePoint call registers an equivalent listener on this same button,
        // replacing whichever one was set last.
        rootView.findViewById(R.id.icon_add_time_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    dialog.setPositiveButton(R.string.CREATE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                long addMillis = dialogMillis(minutes, seconds, millis);
                                if (addMillis < 0) return;
                                String minutesToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(addMillis));
                                String secondsToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(addMillis) % 60);
                                String millisToAdd = String.format("%02d", (addMillis / 10) % 100);
                                
                                // The list entry goes first: a running stopwatch reads the
                                // point of each row it finds.
                                timePoints.add(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd);
                                addOneTimePoint(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd, inflater);
                                saveTimesListToDisk();
                            }
                        });
                    dialog.create().show();
                }
            });
            
        return rootView;
    }
    
    /**
     * Opens the time dialog with all three fields empty.
     */
    private AlertDialog.Builder buildTimeAlertDialog() {return buildTimeAlertDialog(null, null, null);}
    
    /**
     * The add dialog's fields in milliseconds, or -1 after a message when one holds no number
     * that fits a long.
     */
    private long dialogMillis(EditText minutes, EditText seconds, EditText millis) {
        try {
            // Example: "2", "05", "30" gives 300 + 5000 + 120000 = 125300. A sign or letter makes
            // the parse fail, so -1 comes back after the Toast, and callers stop on any negative
            // result.
            return (Long.parseLong("0" + millis.getText().toString()) * 10) +
                (Long.parseLong("0" + seconds.getText().toString()) * 1000) +
                (Long.parseLong("0" + minutes.getText().toString()) * 60000);
        } catch (NumberFormatException e) {
            Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_format, Toast.LENGTH_LONG).show();
            return -1;
        }
    }
    
    private AlertDialog.Builder buildTimeAlertDialog(String initMinutes, String initSeconds, String initMillis) {
        // builderView is replaced on every call. Callers look up the fields in it right after this
        // returns, before another dialog is built.
        builderView = getActivity().getLayoutInflater().inflate(R.layout.utilities_timer_alert_dialog, null);
        final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
        final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
        final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
        if (initMinutes != null)
            minutes.setText(initMinutes);
        if (initSeconds != null)
            seconds.setText(initSeconds);
        if (initMillis != null)
            millis.setText(initMillis);
            
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On leaving a field, "5" becomes "05" and an empty field becomes "00". Longer
                // entries stay as typed.
                if (!hasFocus && ((EditText) view).getText().toString().length() == 1)
                    ((EditText) view).setText("0" + ((EditText) view).getText());
                else if (!hasFocus && ((EditText) view).getText().toString().length() == 0)
                    ((EditText) view).setText("00");
                    
                // Moving into the hundredths field while seconds is empty fills seconds with "00".
                if (view.equals(millis) && hasFocus && seconds.getText().length() == 0)
                    seconds.setText("00");
            }
        };
        minutes.setOnFocusChangeListener(focusChangeListener);
        seconds.setOnFocusChangeListener(focusChangeListener);
        millis.setOnFocusChangeListener(focusChangeListener);
        
        seconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Values above 59 are clamped to "59". That setText runs this watcher again,
                    // but "59" passes the check, so it stops after one pass. Text too long for an
                    // int makes parseInt throw, which is only logged and leaves the text as typed.
                    if (seconds.getText().toString().length() > 0 && Integer.parseInt(seconds.getText().toString()) > 59)
                        seconds.setText("59");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        
        // Only the cancel button is set here. Callers add their positive and neutral buttons
        // before create().
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
        .setView(builderView)
        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
    /**
     * Builds one right-hand row for a stored "MM:SS.hh" entry and appends it. The caller keeps
     * times aligned, either by having the entry there already or by adding it next.
     */
    private void addOneTimeView(final String name, final LayoutInflater inflater) {
        final RelativeLayout simpleTimeItem = (RelativeLayout) inflater.inflate(R.layout.utilities_timer_simple_item, null);
        
        final TextView timeTextView = (TextView) simpleTimeItem.findViewById(R.id.textView_time_name);
        // "01:30.45" shows "01:30" in the main text.
        timeTextView.setText(name.replaceFirst("\\.[0-9]+$", ""));
        final TextView timeTextMillisView = (TextView) simpleTimeItem.findViewById(R.id.textView_time_millis_name);
        // The first replace removes "01:30." and leaves "45". For an entry with no fraction the
        // match ends at $, leaving "". The second replace drops any leftover ".".
        timeTextMillisView.setText(name.replaceFirst("[0-9]+:[0-9]{2}(\\.|$)", "").replaceFirst("\\.", ""));
        
        simpleTimeItem.findViewById(R.id.linearLayout_time_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping first ends any running loop, so the lock below can be taken. One
                    // tap thus halts a run and arms this preset.
                    stopwatchPause();
                    
                    synchronized(timerLock) {
                        try {
                            // "01:30" plus "." plus "45" matches with minutes 1, seconds 30 and
                            // group 5 "45"; appending "0" makes 450 ms, so the total is 90450.
                            // Empty hundredths give "01:30.", group 5 is absent and the fraction
                            // is 0.
                            String timeString = timeTextView.getText().toString() + "." + timeTextMillisView.getText().toString();
                            
                            Matcher matcher = Pattern.compile(timePattern).matcher(timeString);
                            
                            if (matcher.find()) {
                                long mins = Long.parseLong((matcher.group(1) == null) ? "0" : matcher.group(1));
                                long secs = Long.parseLong((matcher.group(2) == null) ? "0" : matcher.group(2));
                                long millis = Long.parseLong(((matcher.group(5) == null) ? "0" : matcher.group(5)) + "0");
                                
                                timerMillis = (secs * 1000) + millis + (mins * 60000);
                                clockSetText(timerMillis, true);
                                
                                // Armed: the next image tap passes timerMillis to timerStart.
                                timerRunState = 3;
                            } else
                                Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_time_format, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                    public void run() {Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_time_format, Toast.LENGTH_SHORT).show(); }
                                });
                        }
                    }
                }
            });
        simpleTimeItem.findViewById(R.id.linearLayout_time_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    // Prefill from "01:30": removing ":30" leaves minutes "01", and removing "01:"
                    // leaves seconds "30".
                    minutes.setText(timeTextView.getText().toString().replaceFirst(":[0-9]+", ""));
                    seconds.setText(timeTextView.getText().toString().replaceFirst("[0-9]{1,2}:", ""));
                    millis.setText(timeTextMillisView.getText().toString());
                    dialog.setPositiveButton(R.string.CHANGE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The same arithmetic as dialogMillis, but here any exception
                                    // is caught and reported with a Toast.
                                    long addMillis = (Long.parseLong("0" + millis.getText().toString()) * 10) +
                                        (Long.parseLong("0" + seconds.getText().toString()) * 1000) +
                                        (Long.parseLong("0" + minutes.getText().toString()) * 60000);
                                    String minutesToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(addMillis));
                                    String secondsToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(addMillis) % 60);
                                    String millisToAdd = String.format("%02d", (addMillis / 10) % 100);
                                    
                                    timeTextView.setText(minutesToAdd + ":" + secondsToAdd);
                                    timeTextMillisView.setText(millisToAdd);
                                    
                                    // indexOfChild gives the row's position after any drags, which
                                    // equals its index in times.
                                    times.set(dragLinearLayoutRight.indexOfChild(simpleTimeItem), minutesToAdd + ":" + secondsToAdd + "." + millisToAdd);
                                    saveTimesListToDisk();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                            public void run() {Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_format, Toast.LENGTH_LONG).show(); }
                                        });
                                }
                            }
                        });
                    dialog.setNeutralButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is read before removal because the row stops being a
                                // child afterwards. The list entry is then removed by that
                                // position.
                                int index = dragLinearLayoutRight.indexOfChild(simpleTimeItem);
                                dragLinearLayoutRight.removeDragView(simpleTimeItem);
                                times.remove(index);
                                saveTimesListToDisk();
                            }
                        });
                    dialog.create().show();
                    
                    return true;
                }
            });
        // The row's drag icon is registered as the handle that starts a drag.
        dragLinearLayoutRight.addDragView(simpleTimeItem, simpleTimeItem.findViewById(R.id.imageView_icon_drag));
    }
    
    /**
     * Wraps an "M:SS.hh" string and computes its length in ms on demand. fullMillis is -1 until
     * computed, and setTimeString resets it.
     */
    class TimeString {
        String timeString = "";
        long fullMillis = -1;
        
        public TimeString(String time) {
            timeString = time;
        }
        
        public String getMinutes() {
            
            // Cuts everything from the first ":digits" on, so "01:30.45" gives "01". A string with
            // no ":" comes back whole, and "" gives "", which getFullMillis reads as 0.
            return timeString.replaceFirst(":[0-9]+.*", "");
        }
        
        public String getSeconds() {
            // Only strings with one or two minute digits match; anything else yields "00".
            Matcher matcher = Pattern.compile("^[0-9]{1,2}:([0-9]{2}).*$").matcher(timeString);
            
            return matcher.find() ? matcher.group(1) : "00";
        }
        
        public String getMillis() {
            // The unescaped "." matches any separator. Exactly two fraction digits must end the
            // string, otherwise the result is "00".
            Matcher matcher = Pattern.compile("^[0-9]{1,2}:[0-9]{2}.([0-9]{2})$").matcher(timeString);
            
            return matcher.find() ? matcher.group(1) : "00";
        }
        
        public long getFullMillis() {
            if (fullMillis == -1) {
                // "01:30.45" gives 60000 + 30000 + 45 × 10 = 90450, kept until the next
                // setTimeString.
                return fullMillis = (Long.parseLong("0" + getMinutes()) * 60000) +
                    (Long.parseLong("0" + getSeconds()) * 1000) + (Long.parseLong("0" + getMillis()) * 10);
            } else
                return fullMillis;
        }
        
        public void setTimeString(String newTimeString) {
            this.timeString = newTimeString;
            fullMillis = -1;
        }
    }
    
    /**
     * Builds one left-hand row from a time-point string, using TimeString to split it for display,
     * and appends it to the left layout.
     */
    private void addOneTimePoint(final String name, final LayoutInflater inflater) {
        final RelativeLayout simpleTimeItem = (RelativeLayout) inflater.inflate(R.layout.utilities_timer_simple_item, null);
        
        final TimeString timeString = new TimeString(name);
        
        final TextView timeTextView = (TextView) simpleTimeItem.findViewById(R.id.textView_time_name);
        // "01:30.45" shows "01:30" and "45". A string without two fraction digits shows "00" as
        // its hundredths.
        timeTextView.setText(timeString.getMinutes() + ":" + timeString.getSeconds());
        final TextView timeTextMillisView = (TextView) simpleTimeItem.findViewById(R.id.textView_time_millis_name);
        timeTextMillisView.setText(timeString.getMillis() + "");
        
        simpleTimeItem.findViewById(R.id.linearLayout_time_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    minutes.setText(timeTextView.getText().toString().replaceFirst(":[0-9]+", ""));
                    seconds.setText(timeTextView.getText().toString().replaceFirst("[0-9]{1,2}:", ""));
                    millis.setText(timeTextMillisView.getText().toString());
                    dialog.setPositiveButton(R.string.CHANGE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    long addMillis = (Long.parseLong("0" + millis.getText().toString()) * 10) +
                                        (Long.parseLong("0" + seconds.getText().toString()) * 1000) +
                                        (Long.parseLong("0" + minutes.getText().toString()) * 60000);
                                    String minutesToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(addMillis));
                                    String secondsToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(addMillis) % 60);
                                    String millisToAdd = String.format("%02d", (addMillis / 10) % 100);
                                    
                                    timeTextView.setText(minutesToAdd + ":" + secondsToAdd);
                                    timeTextMillisView.setText(millisToAdd);
                                    
                                    // The row's current index after drags equals its index in
                                    // timePoints, which the stopwatch reads.
                                    timePoints.set(dragLinearLayoutLeft.indexOfChild(simpleTimeItem), minutesToAdd + ":" + secondsToAdd + "." + millisToAdd);
                                    saveTimesListToDisk();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                            public void run() {Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_format, Toast.LENGTH_LONG).show(); }
                                        });
                                }
                            }
                        });
                    dialog.setNeutralButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting is refused only while the stopwatch runs (state 1),
                                // because its loop addresses timePoints and the rows by the index
                                // of the next point. Deleting is allowed while stopped or idle.
                                if (timerRunState != 1) {
                                    int index = dragLinearLayoutLeft.indexOfChild(simpleTimeItem);
                                    dragLinearLayoutLeft.removeDragView(simpleTimeItem);
                                    timePoints.remove(index);
                                    saveTimesListToDisk();
                                } else
                                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                            public void run() {Toast.makeText(GlobalAdapter.currentContext, "Невозможно удалить запись во время работы секундомера!", Toast.LENGTH_SHORT).show(); }
                                        });
                            }
                        });
                    dialog.create().show();
                    
                    return true;
                }
            });
            
        // Re-registers the left add button on every call. This handler behaves the same as the one
        // set in onCreateView.
        rootView.findViewById(R.id.icon_add_time_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = buildTimeAlertDialog();
                    final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                    final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                    final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
                    dialog.setPositiveButton(R.string.CREATE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                long addMillis = dialogMillis(minutes, seconds, millis);
                                if (addMillis < 0) return;
                                String minutesToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(addMillis));
                                String secondsToAdd = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(addMillis) % 60);
                                String millisToAdd = String.format("%02d", (addMillis / 10) % 100);
                                
                                // The list entry goes first: a running stopwatch reads the
                                // point of each row it finds.
                                timePoints.add(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd);
                                addOneTimePoint(minutesToAdd + ":" + secondsToAdd + "." + millisToAdd, inflater);
                                saveTimesListToDisk();
                            }
                        });
                    dialog.create().show();
                }
            });
        dragLinearLayoutLeft.addDragView(simpleTimeItem, simpleTimeItem.findViewById(R.id.imageView_icon_drag));
    }
    
    private ArrayList<String> times;
    private ArrayList<String> timePoints;
    
    /**
     * Forces 00:00.00 onto the clock, since state 0 would drop an unforced update, and clears the
     * highlights a stopwatch run left on the left rows.
     */
    private void stopwatchRefresh() {
        timerRunState = 0;
        timerMillis = 0;
        clockSetText(timerMillis, true);
        
        for (int i = 0; i < dragLinearLayoutLeft.getChildCount(); i++) {
            // A final copy of the index for the posted Runnable.
            final int j = i;
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    public void run() {
                        dragLinearLayoutLeft.getChildAt(j).findViewById(R.id.linearLayout_container_time).setSelected(false);
                    }
                });
        }
    }
    
    private void stopwatchPause() {
        // A running loop sees this at its next check and exits. The clock freezes because
        // clockSetText drops unforced updates outside states 1 and 4.
        timerRunState = 2;
    }
    
    private void stopwatchStop() {
        // Called from the countdown thread at zero, so each highlight is cleared by a post to the
        // UI thread.
        timerRunState = 0;
        for (int i = 0; i < dragLinearLayoutLeft.getChildCount(); i++) {
            final int j = i;
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    public void run() {
                        dragLinearLayoutLeft.getChildAt(j).findViewById(R.id.linearLayout_container_time).setSelected(false);
                    }
                });
        }
    }
    
    private void stopwatchStart() {
        // Runs the stopwatch on its own thread under timerLock. It rings for the left-hand points
        // in row order while state 1 lasts.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized(timerLock) {
                        // i is the index of the next time point to fire, and listen tells whether
                        // such a point exists.
                        int i = 0;
                        TimeString timeString = new TimeString("");
                        boolean listen = timePoints.size() > i;
                        if (listen)
                            timeString.setTimeString(timePoints.get(i));
                            
                        // Remembers the row that sat at index 0 when the run began.
                        View waitViewToSound = null;
                        
                        if (i < dragLinearLayoutLeft.getChildCount())
                            waitViewToSound = dragLinearLayoutLeft.getChildAt(i);
                        // The state is set only once the lock is held, so any earlier loop has
                        // already finished.
                        timerRunState = 1;
                        
                        // Elapsed time is measured from the wall clock rather than by adding up
                        // sleeps, so late wake-ups don't add up to drift.
                        long currTime = System.currentTimeMillis();
                        while (timerRunState == 1) {
                            try {
                                Thread.sleep(timerStepMillis);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            timerMillis = System.currentTimeMillis() - currTime;
                            clockSetText(timerMillis, false);
                            
                            // Point i is reloaded each tick, so adding, editing or reordering
                            // points takes effect during the run.
                            listen = timePoints.size() > i;
                            if (listen)
                                timeString.setTimeString(timePoints.get(i));
                                
                            if (waitViewToSound != null) {
                                if (i < dragLinearLayoutLeft.getChildCount() && waitViewToSound != dragLinearLayoutLeft.getChildAt(i) && !dragLinearLayoutLeft.getChildAt(i).isSelected()) {
                                    timeString.setTimeString(timePoints.get(i));
                                }
                            }
                            
                            // Fires when elapsed time reaches point i and rows exist. Example:
                            // with points "00:05.00" and "00:10.00", the first tick at or past
                            // 5000 ms highlights row 0 and rings, then i moves to 1 and waits for
                            // 10000.
                            if (listen && timeString.getFullMillis() <= timerMillis && dragLinearLayoutLeft.getChildCount() != 0) {
                                final int listenerCount = i;
                                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The row may have moved or been removed since, so a
                                                // failed lookup is only logged.
                                                dragLinearLayoutLeft.getChildAt(listenerCount).findViewById(R.id.linearLayout_container_time).setSelected(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    
                                playSound();
                                
                                // At most one point fires per tick, so a point already below the
                                // elapsed time fires on the very next tick, 50 ms later.
                                if (++i < timePoints.size()) {
                                    timeString.setTimeString(timePoints.get(i));
                                }
                            }
                        }
                    }
                }
            }).start();
    }
    
    private void timerStart(final long millisStart) {
        // Counts down on its own thread under timerLock for as long as the state stays 4.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized(timerLock) {
                        long currTime = System.currentTimeMillis();
                        
                        timerMillis = millisStart;
                        
                        timerRunState = 4;
                        while (timerMillis > 0 && timerRunState == 4) {
                            try {
                                Thread.sleep(timerStepMillis);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Remaining time is the start value minus wall-clock elapsed. Example:
                            // 90050 after 30000 ms leaves 60050, shown as "01:00.05".
                            timerMillis = millisStart - (System.currentTimeMillis() - currTime);
                            
                            // Only the first tick at or past zero comes in here. It clamps the
                            // display to 00:00.00, plays one sound and sets state 0, which ends
                            // the loop.
                            if (timerMillis <= 0) {
                                playSound();
                                
                                timerMillis = 0;
                                // stopwatchStop also clears any left-row highlights. The forced
                                // update comes after it because state 0 would drop an unforced
                                // one.
                                stopwatchStop();
                                clockSetText(timerMillis, true);
                            }
                            
                            // In state 0 this unforced update is dropped on the UI thread, so the
                            // forced 00:00.00 stays shown.
                            clockSetText(timerMillis, false);
                        }
                    }
                }
            }).start();
    }
    
    private void clockSetText(final long timerMillis, final boolean ignoreTimerRunState) {
        // Splits ms into total minutes, seconds within the minute and hundredths. Minutes are not
        // wrapped into hours, so 75 minutes shows "75".
        final String minutes = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(timerMillis));
        final String seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(timerMillis) % 60);
        final String millis = String.format("%02d", (timerMillis / 10) % 100);
        // The state is checked when the post runs on the UI thread, not when it is queued, so
        // ticks queued just before a stop don't overwrite the frozen or reset clock.
        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (timerRunState == 1 || timerRunState == 4 || ignoreTimerRunState) {
                        minutesView.setText(minutes);
                        secondsView.setText(seconds);
                        millisView.setText(millis);
                    }
                }
            });
    }
    
    private void playSound() {
        // Each call plays on its own thread, so bells rung close together can overlap.
        new Thread(new Runnable() {
                public void run() {
                    try {
                        MediaPlayer mplayer = new MediaPlayer();
                        String[] soundList = GlobalAdapter.currentContext.getAssets().list("sounds/deskbell");
                        // Picks a random file from the assets folder. An empty folder makes
                        // nextInt(0) throw, which the outer catch reports with a Toast.
                        String filePath = "sounds/deskbell/" + soundList[new Random().nextInt(soundList.length)];
                        
                        try {
                            AssetFileDescriptor descriptor = GlobalAdapter.currentContext.getAssets().openFd(filePath);
                            // The descriptor's offset and length point the player at this asset
                            // inside the app package.
                            mplayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            descriptor.close();
                            mplayer.prepare();
                            mplayer.start();
                        } catch (IOException e) {
                            // Posted to the UI thread like the other error Toasts: this worker
                            // thread has no Looper to make one.
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                    public void run() {Toast.makeText(GlobalAdapter.currentContext, "Ошибка чтения музыкального файла! " + filePath, Toast.LENGTH_LONG).show(); }
                                });
                        }
                        
                        // Polls once a second, at least once, until playback ends, then releases
                        // the player. After a failed prepare isPlaying is false, so release
                        // follows the first sleep.
                        do {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (mplayer.isPlaying());
                        mplayer.release();
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                public void run() {Toast.makeText(GlobalAdapter.currentContext, "ошибка воспроизведения звука!", Toast.LENGTH_SHORT).show(); }
                            });
                    }
                }
            }).start();
    }
    
    // Lists are not persisted; this does nothing.
    private synchronized void saveTimesListToDisk() {
    }
    
    /**
     * Reads both lists as serialized ArrayList<String> objects from app-private files.
     * Try-with-resources closes every stream.
     */
    private synchronized void getTimesListFromDisk() {
        try (FileInputStream fs = GlobalAdapter.currentContext.openFileInput("times");
             ObjectInputStream objectInputStream = new ObjectInputStream(fs)) {
            times = (ArrayList<String>) objectInputStream.readObject();

            // timePoints is read only after times loaded. A missing timePoints file throws
            // FileNotFoundException into the catch below, which keeps the loaded times and leaves
            // timePoints null.
            try (FileInputStream timePointsFile = GlobalAdapter.currentContext.openFileInput("timePoints");
                 ObjectInputStream timePointsInputStream = new ObjectInputStream(timePointsFile)) {
                timePoints = (ArrayList<String>) timePointsInputStream.readObject();
            }
        } catch (FileNotFoundException e) {
        } catch (ClassNotFoundException e) {
            // A list that failed to load stays null, so the constructor falls back to the resource
            // array for it.
            Toast.makeText(GlobalAdapter.currentContext, R.string.imput_output_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(GlobalAdapter.currentContext, R.string.imput_output_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    
}
