/*
 * Plays a random sound from one of several groups under the sounds asset folder, with one
 * draggable row per group and a seek bar bound to the media stream volume. Construction scans each
 * subfolder into a group of folder/file maps. It keeps the order saved in a private file only when
 * the scan still matches it; otherwise the scan replaces that order and is saved. The view is
 * built once from that order. Each drag swap reorders the groups under the fragment's lock and
 * saves them on a worker thread, and each tap plays on its own thread.
 */
package com.d.imptools.utilities.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import java.util.HashMap;
import java.util.Random;

public class SoundsFragment extends Fragment {
    private View rootView;
    public static final String DIRNAME = "DIRNAME";
    public static final String SOUND_FILE_NAME = "SOUND_FILE_NAME";
    public static final String ROOT_DIR_SOUNDS = "sounds";
    /**
     * The outer list is the row order, one inner list per asset subfolder, and every map names
     * that subfolder and one sound file in it.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> assetsList;
    private AudioManager audioManager;
    /**
     * Matched against the whole file name; files not ending in an mp3 or wav extension are left
     * out of their group.
     */
    public static final String FILES_FORMATS = "^.+(.mp3|.wav)$";

    public SoundsFragment() {
        super();
        // Loads the saved order first so the scan can be compared against it; with no saved file
        // the field stays null.
        getAssetsListFromDisk();
        ArrayList<ArrayList<HashMap<String, String>>> assetsListPrepare = new ArrayList<>();
        try {
            for (String dirName : GlobalAdapter.currentContext.getAssets().list(ROOT_DIR_SOUNDS)) {
                ArrayList<HashMap<String, String>> filesList = new ArrayList<>();
                for (String fileName : GlobalAdapter.currentContext.getAssets().list(ROOT_DIR_SOUNDS + "/" + dirName)) {
                    HashMap<String, String> file = new HashMap<>();
                    file.put(DIRNAME, dirName);
                    file.put(SOUND_FILE_NAME, fileName);
                    if (fileName.matches(FILES_FORMATS)) filesList.add(file);
                }
                // Folders with no matching file get no row.
                if (filesList.size() > 0) assetsListPrepare.add(filesList);
            }
        } catch (Exception e) {
            Toast.makeText(GlobalAdapter.currentContext, R.string.error_read_sound_file, Toast.LENGTH_LONG).show();
        }

        // The saved order is kept only when it has as many groups as the scan and contains each
        // scanned group. contains compares inner lists entry by entry, so a group whose files
        // changed counts as new. If the saved list holds A, B, C and the scan finds C, A, B, every
        // pass continues and the saved order stays. If the scan also finds D, the size test fails
        // on the first pass, and the scan becomes the order and is saved. An empty scan leaves the
        // loaded list untouched.
        for (ArrayList<HashMap<String, String>> arrayList : assetsListPrepare) {
            if (assetsList != null &&
                    assetsList.contains(arrayList) &&
                    assetsList.size() == assetsListPrepare.size()) continue;
            assetsList = assetsListPrepare;
            saveAssetsListToDisk();
            break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;

        // Re-reads the file so the order from the constructor or earlier swaps is used; a missing
        // file leaves the constructor's list in place.
        getAssetsListFromDisk();

        audioManager = (AudioManager) GlobalAdapter.currentContext.getSystemService(Context.AUDIO_SERVICE);
        rootView = inflater.inflate(R.layout.utilities_sounds, null);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBar_sound_volume);
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume. setProgress calls from code also reach this
                // listener, with fromUser false.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        DragLinearLayout dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_container_sounds);
        dragLinearLayout.setContainerScrollView((ScrollView) rootView.findViewById(R.id.scrollView_sounds));
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Swapped under the save's lock, so a save still writing never sees the list half
                // changed.
                synchronized (SoundsFragment.this) {
                    ArrayList<HashMap<String, String>> list1 = assetsList.get(firstPosition);
                    ArrayList<HashMap<String, String>> list2 = assetsList.get(secondPosition);
                    assetsList.set(firstPosition, list2);
                    assetsList.set(secondPosition, list1);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAssetsListToDisk();
                    }
                }).start();
            }
        });
        // One row per group in list order, so child i matches assetsList entry i for the swap
        // listener.
        for (final ArrayList<HashMap<String, String>> listFiles : assetsList) {
            RelativeLayout simpleSoundItem = (RelativeLayout) inflater.inflate(R.layout.simple_sounds_item, null);
            final TextView soundName = (TextView) simpleSoundItem.findViewById(R.id.textView_sound_name);
            LinearLayout linearLayout = (LinearLayout) simpleSoundItem.findViewById(R.id.linearLayout_sound_text_container);
            ImageView iconDrag = (ImageView) simpleSoundItem.findViewById(R.id.imageView_icon_drag);
            dragLinearLayout.addDragView(simpleSoundItem, iconDrag);
            try {
                // The title comes from a string resource named after the folder, for example
                // folder rain reads dirname_sounds_rain. If no such resource exists, getIdentifier
                // gives 0 and getString throws NotFoundException, so the row keeps the layout's
                // default title.
                soundName.setText(getResources().getString(getResources().getIdentifier("dirname_sounds_" + listFiles.get(0).get(DIRNAME), "string", GlobalAdapter.currentContext.getPackageName())));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap gets its own thread and MediaPlayer, so sounds can overlap and
                    // prepare never blocks the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String fullDirName;
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            fullDirName = ROOT_DIR_SOUNDS + "/"
                                    + listFiles.get(0).get(DIRNAME) + "/"
                                    + listFiles.get(new Random().nextInt(listFiles.size())).get(SOUND_FILE_NAME);
                            try {
                                AssetFileDescriptor assetFileDescriptor = GlobalAdapter.currentContext.getAssets().openFd(fullDirName);
                                // Assets sit inside the package file, so the player gets its file
                                // descriptor plus this asset's start offset and length rather than
                                // a path.
                                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                assetFileDescriptor.close();
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (IOException e) {
                                // Shown on the UI thread: a Toast made from this worker thread,
                                // which has no Looper, throws.
                                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.error_read_music_file_), fullDirName), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // Polls once a second and releases the player once it stops. The loop
                            // always sleeps at least once, so after a failed start the release
                            // still comes about a second later.
                            do {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } while (mediaPlayer.isPlaying());
                            mediaPlayer.release();
                        }
                    }).start();
                }
            });
        }
        return rootView;
    }

    /**
     * Replaces the whole saved file. It runs on the calling thread from the constructor and on
     * worker threads after swaps.
     */
    private synchronized void saveAssetsListToDisk() {
        try (FileOutputStream os = GlobalAdapter.currentContext.openFileOutput("assetsSoundsList", Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(os)) {
            objectOutputStream.writeObject(assetsList);
            objectOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            GlobalAdapter.showToast(R.string.error_write_assets_list_on_disc);
        }

    }

    /**
     * A missing file, as on first install, leaves assetsList unchanged and shows nothing. Other
     * failures also leave it unchanged but show a message.
     */
    private synchronized void getAssetsListFromDisk() {
        try (FileInputStream fs = GlobalAdapter.currentContext.openFileInput("assetsSoundsList");
             ObjectInputStream objectInputStream = new ObjectInputStream(fs)) {
            assetsList = (ArrayList<ArrayList<HashMap<String, String>>>) objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (ClassNotFoundException e) {
            GlobalAdapter.showToast(R.string.error_read_assets_list_from_disc);
            e.printStackTrace();
        } catch (IOException e) {
            GlobalAdapter.showToast(R.string.error_read_assets_list_from_disc);
            e.printStackTrace();
        }
    }
}
