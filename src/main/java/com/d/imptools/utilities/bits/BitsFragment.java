/*
 * Lists the mp3 and wav files in the "bits" asset folder as draggable rows. Tapping a row plays
 * that file in an endless loop through a SoundPool with one stream, and a seek bar sets the
 * playback rate. The constructor reads the row list saved in private storage and keeps it while it
 * still holds the same files as the folder, so a dragged order lasts across restarts. Row taps,
 * the stop icon and the activity pause callback all go through playSound and stopPlaying, which
 * share soundPool, streamId and the last selected row.
 */
package com.d.imptools.utilities.bits;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.ActivityLifeCycleListener;
import com.d.imptools.GlobalAdapter;
import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BitsFragment extends Fragment implements ActivityLifeCycleListener {

    /**
     * A name matches when at least one character comes before any one character followed by mp3 or
     * wav at the end, so "beat.mp3" matches and "beat.ogg" does not.
     */
    public static final String FILES_FORMATS = "^.+(.mp3|.wav)$";
    public static final String ROOT_DIR_BITS = "bits";
    public static final String BIT_NAME = "BIT_NAME";
    public static final String BIT_FILE_NAME = "BIT_FILE_NAME";

    /**
     * Row data, where index i is the row at position i in dragLinearLayout; this list is what
     * saveAssetsListToDisk writes and getAssetsListFromDisk replaces.
     */
    private ArrayList<HashMap<String, Serializable>> assetsList = new ArrayList<>();
    private DragLinearLayout dragLinearLayout;
    private SoundPool soundPool;
    /**
     * Holds 0 until the first load, so the first unload and stop calls get 0.
     */
    private int soundId;
    /**
     * Set inside the load-complete callback, so stopPlaying and setSoundRate act on the latest
     * started stream.
     */
    private int streamId;
    View buttonPause;
    /**
     * Kept between 0.5 and 2.0 by the seek bar mapping; each new play starts at this value.
     */
    private float rate = 1.0f;
    /**
     * The inner container of the row tapped last, not the whole row; its selected state marks the
     * row that plays.
     */
    private View lastSelectedBitItemView;
    /**
     * Cached so a second onCreateView returns the same tree instead of adding every row again.
     */
    private View rootView;

    public BitsFragment() {
        MainActivity.addActivityLifeCycleListener(this);//TODO: removeActivityLifeCycleListener
        // Loads first so the comparison below can keep the saved order; on the first run the file
        // is missing and the list stays empty.
        getAssetsListFromDisk();
        ArrayList<HashMap<String, Serializable>> assetsListPrepare = new ArrayList<>();
        try {
            String[] files = GlobalAdapter.currentContext.getAssets().list(ROOT_DIR_BITS);
            for (String fileName : files) {
                HashMap<String, Serializable> file = new HashMap<>();
                file.put(BIT_FILE_NAME, fileName);
                String bitName = null;
                try {
                    // If no string resource exists under "dirname_bits_" plus the file name,
                    // getIdentifier returns 0, getString throws NotFoundException, and the file
                    // name becomes the label.
                    bitName = GlobalAdapter.currentContext.getResources().getString(GlobalAdapter.currentContext.getResources().getIdentifier("dirname_bits_" + fileName, "string", GlobalAdapter.currentContext.getPackageName()));
                } catch (Resources.NotFoundException res) {
                    res.printStackTrace();
                    bitName = fileName;
                }
                file.put(BIT_NAME, bitName);
                if (fileName.matches(FILES_FORMATS)) {
                    assetsListPrepare.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.error_read_bit, Toast.LENGTH_LONG).show();
                }
            });
        }
        for (HashMap<String, Serializable> hash : assetsListPrepare) {
            // Replaces the saved list as soon as one asset is missing from it or the counts
            // differ. With saved [b,a] and assets [a,b], the saved order is kept; a third asset
            // makes the lists differ in size, so the folder order wins and the drag order is lost.
            // With no matching assets the loop never runs and the saved list stays.
            if (assetsList == null || !assetsList.contains(hash) || assetsList.size() != assetsListPrepare.size()) {
                assetsList = assetsListPrepare;
                saveAssetsListToDisk();
                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.utilities_bitrate, null);
        dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_container_bits);
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Mirrors the drag swap in assetsList, so list index keeps matching row position
                // and the saved order matches what is shown. It swaps under the save's lock, so a
                // save still writing never sees the list half changed.
                synchronized (BitsFragment.this) {
                    HashMap<String, Serializable> firstBitsView = assetsList.get(firstPosition);
                    HashMap<String, Serializable> secondBitsView = assetsList.get(secondPosition);
                    assetsList.set(firstPosition, secondBitsView);
                    assetsList.set(secondPosition, firstBitsView);
                }
                // The save runs on its own thread; saves stay one at a time through the method's
                // lock.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAssetsListToDisk();
                    }
                }).start();
            }
        });
        final TextView rateText = (TextView) rootView.findViewById(R.id.textView_bit_rate);
        final SeekBar seekBar = ((SeekBar) rootView.findViewById(R.id.seekBar_bit_rate));
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 500 maps to rate 1.0.
                seekBar.setProgress(500);
            }
        });
        // Progress runs from 0 to 1500, so rate = 0.5 + progress/1000 spans 0.5 to 2.0; for
        // example, progress 750 gives 1.25 and the label "x1.25".
        seekBar.setMax(1500);
        // The listener is attached only afterwards, so this call leaves rate and the label
        // untouched.
        seekBar.setProgress(500);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rate = 0.5f + (float) progress / 1000;
                // Changes only the stream playing now; a later play reads the rate field.
                setSoundRate(rate);
                rateText.setText(String.format("x%.2f", rate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Adds rows in list order, which keeps the onSwap indexes in step with row positions.
        for (HashMap<String, Serializable> hash : assetsList) {
            addOneBitsView(hash);
        }
        View buttonPlus = rootView.findViewById(R.id.button_plus);
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step of 10 is 0.01 of rate; SeekBar clamps the value to 0 through its
                // maximum.
                seekBar.setProgress(seekBar.getProgress() + 10);
            }
        });
        View buttonMinus = rootView.findViewById(R.id.button_minus);
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getProgress() - 10);
            }
        });
        buttonPause = rootView.findViewById(R.id.imageView_icon_bits_stop);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is visible only after playSound has run, so it doubles as the "playing"
                // flag.
                if (buttonPause.getVisibility() == View.VISIBLE) {
                    stopPlaying();
                }
            }
        });
        // Adds a notice for API 17 and lower below the rows.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextView warnTextVersionBugs = new TextView(GlobalAdapter.currentContext);
            warnTextVersionBugs.setText(R.string.you_version_android_less_then);
            warnTextVersionBugs.setTextSize(12f);
            LinearLayout bitsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout_container_bits);
            bitsContainer.addView(warnTextVersionBugs);
        }
        return rootView;
    }

    /**
     * Inflates one row, puts it in the drag container with its icon as the drag handle, and binds
     * the tap that switches playback.
     */
    private void addOneBitsView(final HashMap<String, Serializable> hash) {
        final RelativeLayout simpleBitItem = (RelativeLayout) GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_bits_item, null);
        ((TextView) simpleBitItem.findViewById(R.id.textView_bit_name)).setText((String) hash.get(BIT_NAME));
        dragLinearLayout.addDragView(simpleBitItem, simpleBitItem.findViewById(R.id.imageView_icon_drag));
        simpleBitItem.findViewById(R.id.textView_bit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up inside this row, so it finds the row's own container, not the fragment
                // container of the same id.
                View bitItemView = simpleBitItem.findViewById(R.id.linearLayout_container_bits);
                // A second tap on the selected row stops playback. Any other tap plays this file
                // and moves the selection here.
                if (lastSelectedBitItemView == bitItemView && lastSelectedBitItemView.isSelected()) {
                    lastSelectedBitItemView.setSelected(false);
                    lastSelectedBitItemView = null;
                    stopPlaying();
                } else {
                    playSound(hash);
                    if (lastSelectedBitItemView != null) lastSelectedBitItemView.setSelected(false);
                    bitItemView.setSelected(true);
                }
                // Also runs after a stop, so it points at this row while it is unselected, and the
                // next tap on it plays again.
                lastSelectedBitItemView = bitItemView;
            }
        });
    }

    /**
     * Creates the pool lazily with one stream, then loads the asset in place of the last one.
     * Playback starts in the load-complete callback, with a loop of -1 (repeat without end) at the
     * current rate; stop and rate then act on that stream.
     */
    private void playSound(HashMap<String, Serializable> hash) {
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
        }
        try {
            AssetFileDescriptor descriptor = GlobalAdapter.currentContext.getAssets().openFd(ROOT_DIR_BITS + "/" + hash.get(BIT_FILE_NAME));
            // Frees the previous sample so the pool holds only the one being loaded.
            soundPool.unload(soundId);
            soundId = soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength(), 1);
            descriptor.close();
            // Each play sets a new listener; the callback starts whichever sample reports as
            // loaded.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    streamId = soundPool.play(sampleId, 1, 1, 1, -1, rate);
                }
            });
        } catch (IOException e) {
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.cant_read_file, Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
        buttonPause.setVisibility(View.VISIBLE);

    }

    /**
     * Checks each member for null, so it can run before any sound has played or before the view
     * exists.
     */
    private void stopPlaying() {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
        if (lastSelectedBitItemView != null) {
            lastSelectedBitItemView.setSelected(false);
        }
        if (buttonPause != null) {
            buttonPause.setVisibility(View.INVISIBLE);
        }
    }

    private void setSoundRate(float rate) {
        if (soundPool != null) {
            soundPool.setRate(streamId, rate);
        }
    }

    /**
     * Uses the same lock as the swap in onSwap and writes the whole list to "assetsBitsList",
     * replacing the file's earlier contents.
     */
    synchronized private void saveAssetsListToDisk() {
        try (FileOutputStream fos = GlobalAdapter.currentContext.openFileOutput("assetsBitsList", Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(assetsList);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            GlobalAdapter.showToast(R.string.error_write_assets_list_on_disc);
        }
    }

    synchronized private void getAssetsListFromDisk() {
        try (FileInputStream fis = GlobalAdapter.currentContext.openFileInput("assetsBitsList");
             ObjectInputStream iis = new ObjectInputStream(fis)) {
            // The cast is unchecked; the stored object must be the list type written by
            // saveAssetsListToDisk.
            assetsList = (ArrayList<HashMap<String, Serializable>>) iis.readObject();
        } catch (FileNotFoundException fileEx) {

        } catch (ClassNotFoundException e) {
            GlobalAdapter.showToast(R.string.error_read_assets_list_from_disc);
            e.printStackTrace();
        } catch (IOException e) {
            GlobalAdapter.showToast(R.string.error_read_assets_list_from_disc);
            e.printStackTrace();
        }
    }

    @Override
    public void onResumeCalled() {

    }

    @Override
    public void onPauseCalled() {
        boolean screenOn = false;
        PowerManager powerManager = (PowerManager) GlobalAdapter.currentContext.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }
        // Stops only when the screen is on, so a pause caused by the screen turning off leaves the
        // loop playing.
        if (screenOn) {
            stopPlaying();
        }
    }
}
