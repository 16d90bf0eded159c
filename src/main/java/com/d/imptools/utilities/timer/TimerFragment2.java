/*
 * Runs a countdown timer or a stopwatch through a Secondometr, next to a reorderable list of
 * preset times that is saved to a private file. The constructor loads the presets, or the defaults
 * from resources, and onCreateView builds the UI once, wires the buttons, dialogs and drag list,
 * then starts in timer mode. Times travel as "HH:MM:SS:xx" strings and are turned into
 * milliseconds by stringTimeToLongTime. The times list must keep the same order as the drag
 * layout's children, because edits and deletes find their entry by child index. Mode and
 * start/stop state are read back from the labels of the mode and start buttons.
 */
package com.d.imptools.utilities.timer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class TimerFragment2 extends Fragment {
    /**
     * Cached root view: once set, onCreateView returns it as is, so the listeners and the
     * Secondometr are built only on the first call.
     */
    private View rootView;
    /**
     * Preset time strings, persisted as a whole by saveTimesListToDisk; entry i matches child i of
     * dragLinearLayout.
     */
    private ArrayList<String> times;
    /**
     * True in countdown mode, false in stopwatch mode; decides what the start button does.
     */
    private boolean isTimer;
    /**
     * Full countdown length in milliseconds, before any halving; 0 when there are no presets.
     */
    private long timerValue;
    /**
     * Main clock fields in the fixed order hours, minutes, seconds, hundredths, so index i matches
     * part i of a split time string.
     */
    private ArrayList<TextView> mainClockTextViews;
    private DragLinearLayout dragLinearLayout;
    /**
     * указывает сколько разполовинивали время
     */
    private int halfCount = 1;
    /**
     * Holds the halving button; visible only in timer mode.
     */
    private View buttonHalfContainer;
    private TextView timerOrSeconderButton;
    private TextView buttonTimerStart;
    /**
     * Content view of the dialog most recently built by buildTimeAlertDialog; callers read its
     * EditTexts right after building.
     */
    private View builderView;
    private Secondometr secondometr;

    /**
     * Reads from disk and resources through GlobalAdapter.currentContext, so that context must
     * already be set when the fragment is constructed.
     */
    public TimerFragment2()
    {
        getTimesListFromDisk();
        // times is still null here only when nothing could be read back, for example on a first
        // run with no file.
        if(times==null) {
            times = new ArrayList<>();
            for (String s : GlobalAdapter.currentContext.getResources().getStringArray(R.array.times2))
                times.add(s);
        }
        // The first preset becomes the initial countdown length; with an empty list timerValue
        // stays 0.
        if(times.size()>0) timerValue = stringTimeToLongTime(times.get(0));
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView!=null) return rootView;
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.utilities_timer_2, null);
        buttonHalfContainer = rootView.findViewById(R.id.linearLayout_container_timer_half);

        rootView.findViewById(R.id.button_timer_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press halves the countdown again: with timerValue 60000 and halfCount going
                // from 1 to 2 the clock shows 60000 / 2 = 30000, and at 3 it shows 15000.
                halfCount++;
                // Stops any running count before the reduced value is shown, so the user must
                // press start again.
                secondometr.stop();
                secondometr.setHalfCount(halfCount);
                secondometr.setTimeToViews(timerValue / (long) Math.pow(2, halfCount - 1), true);
            }
        });

        mainClockTextViews = new ArrayList<>();
        mainClockTextViews.add((TextView) rootView.findViewById(R.id.timer_hours));
        mainClockTextViews.add((TextView) rootView.findViewById(R.id.timer_minutes));
        mainClockTextViews.add((TextView) rootView.findViewById(R.id.timer_seconds));
        mainClockTextViews.add((TextView) rootView.findViewById(R.id.timer_millis));

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_timer);
        dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_timer);
        dragLinearLayout.setContainerScrollView(scrollView);

        // One draggable row per preset, added in list order so row index and list index match.
        for (String time : times)
        {
            addOneTimeView(time, inflater);
        }


        buttonTimerStart = (TextView) rootView.findViewById(R.id.button_timer_start);
        buttonTimerStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonStart();
            }
        });
        View buttonTimerRefresh = rootView.findViewById(R.id.button_timer_refresh);
        buttonTimerRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRefresh();
            }
        });
        TextView hoursTV = (TextView) rootView.findViewById(R.id.timer_hours);
        TextView minutesTV = (TextView) rootView.findViewById(R.id.timer_minutes);
        TextView secondsTV = (TextView) rootView.findViewById(R.id.timer_seconds);
        TextView millisTV = (TextView) rootView.findViewById(R.id.timer_millis);
        // Gets the same four clock views as mainClockTextViews, plus the start and refresh buttons
        // so it can update them itself.
        secondometr = new Secondometr(GlobalAdapter.currentContext, hoursTV, minutesTV, secondsTV, millisTV, buttonTimerStart, (TextView) buttonTimerRefresh);
        timerOrSeconderButton = (TextView) rootView.findViewById(R.id.textView_timer_or_seconder);
        timerOrSeconderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerOrSeconderButton();
            }
        });

        View buttonAddTime = rootView.findViewById(R.id.timer_add_time);
        buttonAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an empty dialog; buildTimeAlertDialog must come first because it replaces
                // builderView, which the next lines read.
                AlertDialog.Builder builder = buildTimeAlertDialog(null, null, null, null);
                final EditText hoursET = (EditText) builderView.findViewById(R.id.editText_dialog_hour);
                final EditText minutesET = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                final EditText secondsET = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                final EditText millisET = (EditText) builderView.findViewById(R.id.editText_dialog_millis);

                builder.setPositiveButton(R.string.CREATE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            // Prefixing "0" turns an empty field into 0, and %02d pads to two
                            // digits, e.g. "5" becomes "05"; longer values such as "123" are kept
                            // as is. A non-numeric field throws and shows the wrong-format toast
                            // instead.
                            String hours = String.format("%02d", Integer.parseInt("0" + hoursET.getText().toString()));
                            String minutes = String.format("%02d", Integer.parseInt("0" + minutesET.getText().toString()));
                            String seconds = String.format("%02d", Integer.parseInt("0" + secondsET.getText().toString()));
                            String millis = String.format("%02d", Integer.parseInt("0" + millisET.getText().toString()));
                            String time = hours + ":" + minutes + ":" + seconds + ":" + millis;
                            // The row is added to the layout and the string appended to times at
                            // the end, keeping both in the same order.
                            addOneTimeView(time, inflater);
                            // Only puts the fragment back in timer mode; the main clock keeps its
                            // current value.
                            setTimer();
                            times.add(time);
                            saveTimesListToDisk();
                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalAdapter.showToast(R.string.wrong_format);
                        }
                    }
                });
                builder.create().show();
            }
        });
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Swaps the two strings so times follows the new row order in the drag layout.
                synchronized (TimerFragment2.this) {
                    String time1 = times.get(firstPosition);
                    String time2 = times.get(secondPosition);
                    times.set(firstPosition, time2);
                    times.set(secondPosition, time1);
                }
                // The save runs on a new thread. saveTimesListToDisk is synchronized on this
                // fragment, so it does not overlap another save, and the swap above takes the same
                // lock, so the save never serializes times halfway through it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveTimesListToDisk();
                    }
                }).start();

            }
        });
        /**
         * нажатие на циферблат
         */
        rootView.findViewById(R.id.linearLayout_clock_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = buildTimeAlertDialog(null, null, null, null);
                final EditText hoursET = (EditText) builderView.findViewById(R.id.editText_dialog_hour);
                final EditText minutesET = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                final EditText secondsET = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                final EditText millisET = (EditText) builderView.findViewById(R.id.editText_dialog_millis);

                builder.setPositiveButton(R.string.SET, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            String hours = String.format("%02d", Integer.parseInt("0" + hoursET.getText().toString()));
                            String minutes = String.format("%02d", Integer.parseInt("0" + minutesET.getText().toString()));
                            String seconds = String.format("%02d", Integer.parseInt("0" + secondsET.getText().toString()));
                            String millis = String.format("%02d", Integer.parseInt("0" + millisET.getText().toString()));
                            String time = hours + ":" + minutes + ":" + seconds + ":" + millis;
                            // Makes the entered time the new full countdown length, e.g.
                            // "00:01:30:00" gives 90000 ms.
                            timerValue = stringTimeToLongTime(time);
                            secondometr.setTimerMaxValue(timerValue);
                            String[] splitedTime = time.split(":");
                            // Copies the parts into the main clock by index: hours, minutes,
                            // seconds, hundredths.
                            for (TextView tv : mainClockTextViews)
                            {
                                tv.setText(splitedTime[mainClockTextViews.indexOf(tv)]);
                            }

                            // A new time clears any halving, both here and in the Secondometr.
                            halfCount=1;
                            secondometr.setHalfCount(1);
                            secondometr.setTimerMaxValue(timerValue);
                            setTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                            GlobalAdapter.showToast(R.string.wrong_format);
                        }
                    }
                });
                builder.create().show();
            }
        });
        /**
         * задаем нужные настройки интерфейса
         */
        secondometr.setTimerMaxValue(timerValue);
        setTimer();
        return rootView;
    }

    private synchronized void onTimerOrSeconderButton() {
        // The label is upper-cased before comparing, and it equals the TIMER string only while
        // timer mode is on, so a press switches to the other mode.
        String buttonTimerOrSeconderString = timerOrSeconderButton.getText().toString().toUpperCase();
        if (buttonTimerOrSeconderString.equals(getString(R.string.TIMER))) {
            setSecundometr();
        } else setTimer();
    }

    private synchronized void setSecundometr() {
        // The halving button only applies to the countdown, so it is hidden in stopwatch mode.
        buttonHalfContainer.setVisibility(View.INVISIBLE);
        buttonTimerStart.setText(R.string.START);
        // Clears the clock to zero and stops any run before stopwatch mode starts; the countdown
        // length is still passed on.
        secondometr.setTimeToViews(0, true);
        secondometr.setTimer(false);
        secondometr.stop();
        secondometr.setTimerMaxValue(timerValue);
        isTimer = false;
        timerOrSeconderButton.setText(R.string.SECUNDOMETR);
    }

    private synchronized void setTimer() {
        // Unlike the stopwatch switch, the displayed clock value is kept, so a chosen or halved
        // time stays ready to start.
        buttonHalfContainer.setVisibility(View.VISIBLE);
        buttonTimerStart.setText(R.string.START);
        isTimer = true;
        secondometr.setTimer(true);
        secondometr.stop();
        timerOrSeconderButton.setText(R.string.TIMER);
    }

    private synchronized void onButtonStart() {
        // Start and pause share one button; its label holds the state, START meaning idle or
        // paused and STOP meaning running.
        String buttonStartText = buttonTimerStart.getText().toString().toUpperCase();
        if (buttonStartText.equals(getString(R.string.START))) {
            if (isTimer) {
                try {
                    String timeStr = "";
                    for (TextView tv : mainClockTextViews)
                        timeStr = timeStr + tv.getText().toString() + ":";
                    secondometr.setTimerMaxValue(timerValue);
                    // Starts from the value shown on the clock, which after halving is smaller
                    // than the maximum passed just before.
                    secondometr.startTimer(stringTimeToLongTime(timeStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                secondometr.start();
            }
            buttonTimerStart.setText(R.string.STOP);
        } else {
            // A second press pauses instead of stopping, and the label goes back to START.
            onButtonPause();
            buttonTimerStart.setText(R.string.START);
        }
    }

    private synchronized void onButtonPause() {
        secondometr.pause();
    }

    private void onButtonRefresh() {
        // Resets halving and stops the Secondometr, which updates the clock views it was given.
        halfCount = 1;
        secondometr.setHalfCount(1);
        buttonTimerStart.setText(R.string.START);
        secondometr.stop();
    }

    private void addOneTimeView(String time, LayoutInflater layoutInflater)
    {
        final RelativeLayout simpleTimeItem = (RelativeLayout) layoutInflater.inflate(R.layout.utilities_timer_simple_item_2, null);
        final ArrayList<TextView> timeTextViews = new ArrayList<>();
        View containerTime = simpleTimeItem.findViewById(R.id.linearLayout_time_container);
        timeTextViews.add((TextView) simpleTimeItem.findViewById(R.id.timer_hours));
        timeTextViews.add((TextView) simpleTimeItem.findViewById(R.id.timer_minutes));
        timeTextViews.add((TextView) simpleTimeItem.findViewById(R.id.timer_seconds));
        timeTextViews.add((TextView) simpleTimeItem.findViewById(R.id.timer_millis));
        // Expects four colon-separated parts; a shorter string throws inside the loop, the error
        // is printed, and the remaining fields keep their layout text.
        String[] splitTime = time.split(":");
        try
        {
            for(TextView tv:timeTextViews)
            {
                tv.setText(splitTime[timeTextViews.indexOf(tv)]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The image view is the drag handle, so dragging starts only from the icon, not from the
        // whole row.
        dragLinearLayout.addDragView(simpleTimeItem, simpleTimeItem.findViewById(R.id.imageView_icon_drag));

        containerTime.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Prefills the dialog with this row's current text so an edit starts from the
                // shown values.
                AlertDialog.Builder builder = buildTimeAlertDialog(timeTextViews.get(0).getText().toString(), timeTextViews.get(1)
                        .getText().toString(), timeTextViews.get(2).getText().toString(), timeTextViews.get(3).getText().toString());
                final EditText hoursET = (EditText) builderView.findViewById(R.id.editText_dialog_hour);
                final EditText minutesET = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
                final EditText secondsET = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
                final EditText millisET = (EditText) builderView.findViewById(R.id.editText_dialog_millis);

                builder.setPositiveButton(R.string.EDIT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            String hours = String.format("%02d", Integer.parseInt("0" + hoursET.getText().toString()));
                            String minutes = String.format("%02d", Integer.parseInt("0" + minutesET.getText().toString()));
                            String seconds = String.format("%02d", Integer.parseInt("0" + secondsET.getText().toString()));
                            String millis = String.format("%02d", Integer.parseInt("0" + millisET.getText().toString()));
                            String timeString = hours + ":" + minutes + ":" + seconds + ":" + millis;
                            // Finds the list entry by the row's current position in the drag
                            // layout, which stays valid after reordering because swaps update
                            // times too.
                            times.set(dragLinearLayout.indexOfChild(simpleTimeItem), timeString);
                            for(TextView tv:timeTextViews)
                            {
                                tv.setText(timeString.split(":")[timeTextViews.indexOf(tv)]);
                            }
                            saveTimesListToDisk();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            // The error toast is posted to the UI thread through the activity held
                            // by GlobalAdapter.currentContext.
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GlobalAdapter.currentContext, R.string.wrong_format, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                builder.setNeutralButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The index is read before removal because a view that is no longer a
                        // child has no index in its parent.
                        int index = dragLinearLayout.indexOfChild(simpleTimeItem);
                        dragLinearLayout.removeDragView(simpleTimeItem);
                        times.remove(index);
                        saveTimesListToDisk();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        containerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row loads it as the new countdown: its parts are copied into the main
                // clock and joined into "HH:MM:SS:xx:" to compute timerValue.
                String timerText = "";
                for(TextView tv:timeTextViews)
                {
                    mainClockTextViews.get(timeTextViews.indexOf(tv)).setText(tv.getText().toString());
                    timerText = timerText + tv.getText().toString() + ":";
                }
                // A new preset clears any halving.
                halfCount = 1;
                secondometr.setHalfCount(1);
                timerValue = stringTimeToLongTime(timerText);
                secondometr.setTimerMaxValue(timerValue);
                setTimer();
            }
        });
    }
    /**
     * создаёт диалог редактирования времени
     */
    private AlertDialog.Builder buildTimeAlertDialog(String hourString, String minutesString, String secondsString, String millisString){
        // Replaces builderView each time, so callers must read the EditTexts from it before
        // another dialog is built.
        builderView = getActivity().getLayoutInflater().inflate(R.layout.utilities_timer_alert_dialog, null);
        final EditText hours = (EditText) builderView.findViewById(R.id.editText_dialog_hour);
        final EditText minutes = (EditText) builderView.findViewById(R.id.editText_dialog_minutes);
        final EditText seconds = (EditText) builderView.findViewById(R.id.editText_dialog_seconds);
        final EditText millis = (EditText) builderView.findViewById(R.id.editText_dialog_millis);
        // null arguments leave the fields empty for the add and set dialogs.
        hours.setText(hourString);
        minutes.setText(minutesString);
        seconds.setText(secondsString);
        millis.setText(millisString);
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When a field loses focus its value is padded to two digits: "7" becomes "07" and
                // an empty field becomes "00".
                if (!hasFocus && ((EditText) v).getText().toString().length() == 1) ((EditText) v).setText("0" + ((EditText) v).getText());
                else if(!hasFocus && ((EditText) v).getText().toString().length() == 0) ((EditText) v).setText("00");
            }
        };
        hours.setOnFocusChangeListener(onFocusChangeListener);
        minutes.setOnFocusChangeListener(onFocusChangeListener);
        seconds.setOnFocusChangeListener(onFocusChangeListener);
        millis.setOnFocusChangeListener(onFocusChangeListener);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    // Values above 59 are set back to 59; setText calls this watcher again, which
                    // then sees 59 and changes nothing more. Hours and hundredths are not limited.
                    if(seconds.getText().toString().length()>0&&Integer.parseInt(seconds.getText().toString())>59)
                    {
                        seconds.setText("59");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    if(minutes.getText().toString().length()>0&&Integer.parseInt(minutes.getText().toString())>59)
                    {
                        minutes.setText("59");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        /**
         * после ввода секунд и минут на позицию больше 59 возвращается 59
         */
        seconds.addTextChangedListener(textWatcher);
        minutes.addTextChangedListener(textWatcher);

        // Only the cancel button is set here; each caller adds its own positive button, and the
        // row editor also adds a delete button.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setView(builderView)
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    private long stringTimeToLongTime(String StringTime)
    {
        // The fourth part is hundredths: a "0" is appended, so "45" becomes 450 ms. Example:
        // "01:02:03:45" gives 3600000 + 120000 + 3000 + 450 = 3723450.
        String[] splited = StringTime.split(":");
        long t = 0;
        try
        {
            t = Long.parseLong(splited[0])*3600000 + Long.parseLong(splited[1])*60000
                    + Long.parseLong(splited[2])*1000 + Long.parseLong(splited[3] + "0");
        }
        catch (Exception e)
        {
            // With fewer than four parts or a non-numeric part, the assignment never happens and 0
            // is returned.
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Overwrites the private "times" file with the whole list on each change. On an IO error a
     * toast is shown, through the UI thread as a drag saves from a worker, and the file may be
     * left partial.
     */
    private synchronized void saveTimesListToDisk()
    {
         // MODE_PRIVATE replaces the earlier file contents rather than appending.
         try (FileOutputStream os = GlobalAdapter.currentContext.openFileOutput("times", Context.MODE_PRIVATE);
              ObjectOutputStream objectOutputStream = new ObjectOutputStream(os))
         {
             // Writes the whole list with Java serialization, which getTimesListFromDisk reads
             // back with readObject.
             objectOutputStream.writeObject(times);
             objectOutputStream.flush();
         }
         catch (IOException io)
         {
             io.printStackTrace();
             GlobalAdapter.showToast(R.string.imput_output_error);
         }
    }

    private synchronized void getTimesListFromDisk()
    {
        try (FileInputStream fs = GlobalAdapter.currentContext.openFileInput("times");
             ObjectInputStream objectInputStream = new ObjectInputStream(fs))
        {
            // The whole stored list replaces times. If the file is missing or cannot be read,
            // times keeps its previous value, which in the constructor is null, so the defaults
            // are loaded.
            times = (ArrayList)objectInputStream.readObject();
        }
        catch (FileNotFoundException fnf)
        {
        }
        catch (ClassNotFoundException cnf)
        {
            GlobalAdapter.showToast(R.string.imput_output_error);
            cnf.printStackTrace();
        }
        catch (IOException io)
        {
            GlobalAdapter.showToast(R.string.imput_output_error);
            io.printStackTrace();
        }
    }
}
