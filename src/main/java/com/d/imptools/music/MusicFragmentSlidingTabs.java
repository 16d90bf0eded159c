/*
 * Runs a tabbed music player screen backed by one list of tracks. Each track is a HashMap holding
 * a name, a path, a per-category position map, an asset flag and a duration string. The
 * constructor builds that list from the serialized file in app storage, or else from the asset
 * subdirectories, and makes one MusicFragment per category. onCreateView wires the pager and
 * controls. startPlaying replaces the single MediaPlayer on a background thread. nextMusicPlay
 * asks the tab that started playback for the next track, and onActivityResult adds picked files,
 * recomputes durations and rewrites the saved list.
 */
package com.d.imptools.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.MainActivity;
import com.d.imptools.Methods;
import com.d.imptools.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Music player screen with one tab per music category.
 */
public class MusicFragmentSlidingTabs extends Fragment {
    //region Prepare fields.
    public static final String ROOT_DIR_MUSICS = "musics";
    /**
     * Regex group of allowed extensions. Code appends "$" to test a file name and "(?=$)" to strip
     * the extension only from the end of a name.
     */
    public static final String FILES_FORMATS = "(.mp3|.wav)";
    /**
     * The keys used in every track HashMap that musics holds and that is saved to disk.
     */
    public static final String NAME_MUSIC = "NAME_MUSIC";
    public static final String PATH_MUSIC = "PATH_MUSIC";
    public static final String POSITION_MUSIC = "POSITION_MUSIC";
    public static final String FROM_ASSETS = "FROM_ASSETS";
    /**
     * The value is an "m:ss" string, or null when the file could not be read; startPlaying refuses
     * a track whose duration is null.
     */
    public static final String DURATION_MUSIC = "DURATION_MUSIC";
    /**
     * Action codes passed to nextMusicPlay: track completion, the next button and the previous
     * button.
     */
    public static final int END_MUSIC_EVENT = 1;
    public static final int NEXT_MUSIC = 2;
    public static final int PREVIOUS_MUSIC = 3;
    /**
     * Its single entry is always index 0 of categoriesMusic, and code compares against get(0) to
     * recognise the all-tracks tab.
     */
    public static final String[] START_CATEGORIES_MUSICS = {"ALL"};

    //All objects songs and more.
    private ArrayList<MusicFragment> musicFragments;
    /**
     * Master track list, passed to every MusicFragment and written whole to the "musicsList" file;
     * removals and additions mutate it in place.
     */
    private ArrayList<HashMap<String, Serializable>> musics;

    //Music names and categories
    @SuppressWarnings("unchecked")
    public static ArrayList<String> categoriesMusic;

    //Local views fo this
    private SeekBar seekBar;
    /**
     * Elapsed and remaining time labels, rewritten on every seek bar progress change.
     */
    private TextView musicCurrentTime;
    private TextView musicLostTime;
    /**
     * Its selected state mirrors whether the player is playing, and the polling thread clears it
     * when playback stops.
     */
    private ImageView buttonPlay;

    //Root view and main music name title.
    private View rootView;
    /**
     * Default title text from the layout, captured once and put back by pausePlayer.
     */
    private String mainNameMusicTitle;
    /**
     * Its current item index chooses the category that onActivityResult adds picked files to.
     */
    private ViewPager viewPager;

    //Last checked music item
    public View lastSelectedMusicItemView;

    //Sync staff
    private final Object startPlayingLock = new Object();

    //Some settings
    private boolean isLooped;
    /**
     * isLooped is applied to the player on each start and by the loop button, and while it is set
     * nextMusicPlay ignores END_MUSIC_EVENT; isRandom only switches next and completion to a
     * random pick.
     */
    private boolean isRandom;

    //One mediaPlayer on all game runtime.
    private MediaPlayer mediaPlayer;
    /**
     * Map of the current track, written under startPlayingLock in startPlaying and read for the
     * title and the notification; it is null until the first track starts.
     */
    private HashMap<String, Serializable> playNow;
    /**
     * The tab that started playback; nextMusicPlay asks it for neighbouring tracks, so next and
     * previous stay within that tab's list.
     */
    private MusicFragment callingMusicFragment;
    /**
     * Passed on unchanged by nextMusicPlay so that the following track keeps the same category.
     */
    private String categoryPlaying;
    //endregion

    //region Create and prepare
    public MusicFragmentSlidingTabs() {
        // Runs before any view exists and needs GlobalAdapter.currentContext already set; the
        // duration pass must follow loadMusics because it reads the musics list that loadMusics
        // assigns.
        loadMusics();
        putMusicsToHashDurations();
    }

    /**
     * Categories and fragments are always rebuilt from the asset directories, but the asset scan
     * result replaces musics only when nothing was loaded from disk. A saved list therefore wins
     * over the assets on every later start.
     */
    public void loadMusics() {
        //get from disk
        getMusicsListFromDisk();

        //Get and prepare all musics from assets (content).
        ArrayList<HashMap<String, Serializable>> musicsPrepare = new ArrayList<>();
        // Running index across all directories, used for the ALL position.
        try {
            int allPosition = 0;
            // Each subdirectory of the music asset root becomes one category, appended after "ALL"
            // in listing order.
            String[] musicsDirs = GlobalAdapter.currentContext.getAssets().list(MusicFragmentSlidingTabs.ROOT_DIR_MUSICS);
            //Categories: "ALL" first, then one per assets directory.
            categoriesMusic = new ArrayList<>(Arrays.asList(START_CATEGORIES_MUSICS));
            categoriesMusic.addAll(Arrays.asList(musicsDirs));
            //Get and prepare all music files from assets (content).
            for (String dirName : musicsDirs) {
                // Resets for each directory, so positions within a category start at 0.
                int categoryPosition = 0;
                //Get and prepare all music files.
                for (String fileName : GlobalAdapter.currentContext.getAssets().list(MusicFragmentSlidingTabs.ROOT_DIR_MUSICS + "/" + dirName)) {
                    //Set name to hash.
                    HashMap<String, Serializable> hash = new HashMap<>();
                    // Only a trailing extension is removed, for example "song.mp3" becomes "song".
                    hash.put(NAME_MUSIC, fileName.replaceFirst(FILES_FORMATS + "(?=$)", ""));
                    //Set path to hash.
                    hash.put(PATH_MUSIC, MusicFragmentSlidingTabs.ROOT_DIR_MUSICS + "/" + dirName + "/" + fileName);
                    // Maps every category to a position or null. With dirs ["a","b"], the second
                    // entry of "b" listed after 4 earlier entries gets {ALL:4, a:null, b:1}. Both
                    // counters advance for every listed entry, including entries the extension
                    // check later drops.
                    HashMap<String, Integer> categoryHash = new HashMap<>();
                    //Setup musics position.
                    for (String category : MusicFragmentSlidingTabs.categoriesMusic) {
                        //On first category - ALL.
                        if (category.equals(MusicFragmentSlidingTabs.categoriesMusic.get(0))) {
                            // Index 0 is always "ALL", so every asset track gets a global
                            // position.
                            categoryHash.put(category, allPosition);
                            allPosition++;
                        }
                        //If category to add equals to this music real category.
                        else if (dirName.equals(category)) {
                            categoryHash.put(category, categoryPosition);
                            categoryPosition++;
                        }
                        //And set null if not this music real category
                        else {
                            // A null position means the track is not shown in that category.
                            categoryHash.put(category, null);
                        }
                    }
                    //Set to this music.
                    hash.put(POSITION_MUSIC, categoryHash);
                    // Asset tracks are opened through AssetFileDescriptor and notifyMusicRemove
                    // refuses to delete them.
                    hash.put(FROM_ASSETS, true);

                    //Add only music.
                    if (fileName.matches("^.+" + FILES_FORMATS + "$")) {
                        // Only names ending in an allowed extension are kept; anything else in the
                        // directory is skipped.
                        musicsPrepare.add(hash);
                    }
                }
            }
        } catch (IOException e) {
            // This toast can come from a background thread, so it is posted to the UI thread. The
            // string comes from the activity, because the fragment is not attached yet when the
            // constructor runs.
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, GlobalAdapter.currentContext.getString(R.string.error_get_file_list) + MusicFragmentSlidingTabs.ROOT_DIR_MUSICS, Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }

        //Create fragments.
        musicFragments = new ArrayList<>();
        // One fragment per category at the same index as categoriesMusic; the pager adapter and
        // notifyMusicRemove rely on this index match.
        for (int i = 0; i < categoriesMusic.size(); i++) {
            musicFragments.add(new MusicFragment());
        }

        //Set musics hash if array if null
        if (musics == null) {
            // The asset scan is used only when getMusicsListFromDisk left musics null, for example
            // when no saved file exists yet.
            musics = musicsPrepare;

            // Persisting here means the next start loads from disk instead of rescanning.
            saveMusicsListToDisk();
        }
    }
    //endregion

    //region Get sliding tabs layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        rootView = inflater.inflate(R.layout.music_sliding_tabs, null);

        // Set up the drawer opened click listener.
        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            // Assumes the hosting context is MainActivity with a public drawer field.
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).drawer.openDrawer(Gravity.START);
            }
        });

        // Get main music name title name text view and set. And make mainMusicName holder.
        if (mainNameMusicTitle == null) {
            // Only the first inflation is captured, so a recreated view keeps the same default
            // title.
            mainNameMusicTitle = ((TextView) rootView.findViewById(R.id.textView_music_title_text)).getText().toString();
        }

        // Get the ViewPager and set it's PagerAdapter so that it can display items.
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.TabLayout_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.ViewPager_content);
        // A fresh adapter per view creation; its constructor hands the list and the category name
        // to each MusicFragment.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));

        // Give the TabLayout the ViewPager.
        tabLayout.setupWithViewPager(viewPager);

        //Namely - seekBar actions.
        musicCurrentTime = (TextView) rootView.findViewById(R.id.textView_music_current_time);
        musicLostTime = (TextView) rootView.findViewById(R.id.textView_music_duration);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar_sound_state);
        // Started on every view creation so that a reopened screen resumes progress updates; the
        // thread stops by itself when nothing is playing.
        startSeekBarThread();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Only user drags seek the player; the polling thread's setProgress also lands
                    // here with fromUser false and just refreshes the labels.
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }

                    int maxTime = seekBar.getMax();
                    // The time is mm:ss of milliseconds. Progress 125000 gives "02:05", and with
                    // max 200000 the remaining 75000 gives "-01:15".
                    musicCurrentTime.setText(String.format("%02d:%02d", progress / 1000 / 60, (progress / 1000) % 60));
                    musicLostTime.setText(String.format("-%02d:%02d", (maxTime - progress) / 1000 / 60, (maxTime - progress) / 1000 % 60));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Button actions views.
        buttonPlay = (ImageView) rootView.findViewById(R.id.imageView_icon_play);
        try {
            // Before the first track mediaPlayer is null; the resulting exception is swallowed and
            // the button stays unselected.
            buttonPlay.setSelected(mediaPlayer.isPlaying());

            //Namely - when restart fragment not all parameters set (disappears).
            if (mediaPlayer.isPlaying()) {
                ((TextView) rootView.findViewById(R.id.textView_music_title_text)).setText((String) playNow.get(NAME_MUSIC));
            }
        } catch (Exception ignored) {}
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a track has been started at least once.
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            pausePlayer();
                        } else {
                            resumePlayer();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    //When press in - make music active.
                    showNotification();
                }
            }
        });

        //loopButton view
        final ImageView buttonLoop = (ImageView) rootView.findViewById(R.id.imageView_icon_loop);
        // Restores the loop state when the view is recreated.
        buttonLoop.setSelected(isLooped);
        buttonLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI is flipped before the flag, then the flag is pushed to the current
                // player; a null player's exception is ignored.
                buttonLoop.setSelected(!isLooped);
                isLooped = !isLooped;

                try {
                    mediaPlayer.setLooping(isLooped);
                } catch (Exception ignored) {}
            }
        });

        //RandomButton view
        final ImageView buttonRandom = (ImageView) rootView.findViewById(R.id.imageView_icon_random);
        // Restores the random state when the view is recreated.
        buttonRandom.setSelected(isRandom);
        buttonRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonRandom.setSelected(!isRandom);
                // Only nextMusicPlay reads this flag, choosing RANDOM on getMusic instead of NEXT.
                isRandom = !isRandom;
            }
        });

        //NextMusicButton view
        ImageView buttonNextMusic = (ImageView) rootView.findViewById(R.id.imageView_icon_next_music);
        buttonNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through nextMusicPlay, which uses the tab that started playback and not the
                // tab currently visible.
                nextMusicPlay(NEXT_MUSIC);
            }
        });

        //PreviousMusicButton view
        ImageView buttonPreviousMusic = (ImageView) rootView.findViewById(R.id.imageView_icon_previous_music);
        buttonPreviousMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMusicPlay(PREVIOUS_MUSIC);
            }
        });

        //Add music button
        ImageView buttonAddMusic = (ImageView) rootView.findViewById(R.id.imageView_icon_add_music);
        buttonAddMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Simple get document from disk.
                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                // Any audio MIME type, with multiple selection allowed; request code 1 is the code
                // onActivityResult checks.
                chooseFile.setType("audio/*");
                chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                MusicFragmentSlidingTabs.this.startActivityForResult(Intent.createChooser(chooseFile, getString(R.string.change_file)), 1);
            }
        });

        return rootView;
    }
    //endregion

    //region Handle the music player settings.
    public void resumePlayer() {
        //Start again mediaPlayer.
        if (mediaPlayer != null) {
            try {
                // A new polling thread is needed after start because the previous one exits when
                // it sees the player paused.
                mediaPlayer.start();
                startSeekBarThread();
                //When start every one time refresh seekbar.
                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonPlay.setSelected(true);
                    }
                });

                // Posted to the UI thread, as are all view updates here, so resumePlayer can be
                // called from any thread.
                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) rootView.findViewById(R.id.textView_music_title_text)).setText((String) playNow.get(NAME_MUSIC));
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can return null before the first track, and startPlaying releases and replaces the player
     * each time, so callers should not keep the reference.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Pausing makes the polling thread's next check see a stopped player and exit; the title
     * reverts to the layout default.
     */
    public void pausePlayer() {
        //Pause mediaPlayer.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();

                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonPlay.setSelected(false);
                    }
                });

                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) rootView.findViewById(R.id.textView_music_title_text)).setText(mainNameMusicTitle);
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    //region Getting all music durations.
    @SuppressWarnings("unchecked")
    private synchronized void putMusicsToHashDurations() {
        // Recomputes the duration of every track on each call, not only new ones. Asset tracks are
        // read through a file descriptor and user tracks through their content Uri. An IOException
        // stores null; any other failure leaves the previous value in place.
        if (musics != null) {
            //Get all Music durations.
            for (HashMap<String, Serializable> hashMap : musics) {
                // The flag is stored as a boxed Boolean and is unboxed here; every track map built
                // in this code sets it.
                if ((boolean) hashMap.get(MusicFragmentSlidingTabs.FROM_ASSETS)) {
                    try {
                        AssetFileDescriptor afd = GlobalAdapter.currentContext.getAssets().openFd((String) hashMap.get(PATH_MUSIC));
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        // Offset and length are passed because an asset descriptor points into a
                        // region of a larger file; the descriptor is closed once the source is
                        // set.
                        metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        // The duration metadata is a millisecond count as a string.
                        long milliseconds = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // Minutes are unpadded and single-digit seconds get a leading zero: 65000
                        // gives "1:05", 605000 gives "10:05", and 59000 stays "0:59".
                        String s = Long.toString(milliseconds / 60000) + ":" +
                                Long.toString(milliseconds / 1000 % 60).replaceFirst("(?<=^)[0-9](?=$)", "0" +
                                        Long.toString(milliseconds / 1000 % 60));
                        hashMap.put(DURATION_MUSIC, s);
                        metaRetriever.release();
                    } catch (IOException e) {
                        // A null duration makes startPlaying refuse this track later.
                        hashMap.put(DURATION_MUSIC, null);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //Get all music durations.
                    try {
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        // The display name must end in an allowed extension; any other name is
                        // handled as unreadable through the IOException branch, giving a null
                        // duration.
                        if (Methods.getFileName(Uri.parse((String) hashMap.get(PATH_MUSIC))).matches("^.+" + MusicFragmentSlidingTabs.FILES_FORMATS + "$")) {
                            // User tracks are opened from the saved Uri string via the context's
                            // content resolver.
                            metaRetriever.setDataSource(GlobalAdapter.currentContext, Uri.parse((String) hashMap.get(PATH_MUSIC)));
                            long milliseconds = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            String s = Long.toString(milliseconds / 60000) + ":" +
                                    Long.toString(milliseconds / 1000 % 60).replaceFirst("(?<=^)[0-9](?=$)", "0" +
                                            Long.toString(milliseconds / 1000 % 60));
                            hashMap.put(DURATION_MUSIC, s);
                            metaRetriever.release();
                        } else throw new IOException();
                    } catch (IOException e) {
                        hashMap.put(DURATION_MUSIC, null);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Always saves, so a fresh duration pass is persisted even when nothing else changed.
        saveMusicsListToDisk();
    }
    //endregion

    //region Start and stop player staff and next and previous music staff.
    //view for colors
    @SuppressWarnings("all")
    public synchronized void startPlaying(final HashMap<String, Serializable> hash, final View musicItemView, final String categoryName, final MusicFragment musicFragment) {
        //Start background thread for playing music.
        Thread startThread = new Thread(new Runnable() {
            // Each call does its work on a new thread; the method's synchronized only covers
            // spawning it, so overlapping calls are ordered only by startPlayingLock.
            @Override
            public void run() {
                // The three fields are written together under the lock so nextMusicPlay and the UI
                // see one consistent current track.
                synchronized (startPlayingLock) {
                    //Set object fields active music fragment and name of the category play now, music which to play now and now playing music item view.
                    callingMusicFragment = musicFragment;
                    categoryPlaying = categoryName;
                    playNow = hash;
                }

                //Mark the selected music item view.
                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the previously marked item is cleared, so the same item clicked
                        // twice stays selected.
                        if (lastSelectedMusicItemView != null && lastSelectedMusicItemView != musicItemView) {
                            lastSelectedMusicItemView.setSelected(false);
                        }

                        lastSelectedMusicItemView = musicItemView;
                        musicItemView.setSelected(true);
                    }
                });

                GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TextView) rootView.findViewById(R.id.textView_music_title_text)).setText((String) playNow.get(NAME_MUSIC));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // Holds the player created in this call so the listener can be attached after
                    // the lock is released.
                    MediaPlayer player;
                    synchronized (startPlayingLock) {
                        //Activate mediaPlayer.
                        if (mediaPlayer != null) {
                            // Only one player ever exists; the old one is detached from its
                            // prepared listener and released before a new one is made.
                            mediaPlayer.setOnPreparedListener(null);
                            mediaPlayer.release();
                        }
                        // Tracks whose duration is null are rejected here with the error toast; by
                        // then the old player has already been released.
                        if (hash.get(DURATION_MUSIC) == null) throw new IOException();
                        mediaPlayer = new MediaPlayer();
                        if ((boolean)hash.get(FROM_ASSETS)) {
                            // Asset source uses descriptor offset and length, as in the duration
                            // pass.
                            AssetFileDescriptor afd = GlobalAdapter.currentContext.getAssets().openFd((String) hash.get(PATH_MUSIC));
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                        } else {
                            // Non-asset tracks use the stored Uri string.
                            mediaPlayer.setDataSource(GlobalAdapter.currentContext, Uri.parse((String) hash.get(PATH_MUSIC)));
                        }
                        mediaPlayer.prepareAsync(); // prepare async to not block main thread.
                        player = mediaPlayer;
                    }

                    // The listener is set after prepareAsync and outside the lock, on the player
                    // made above even if another track has started in between. Its body refers to
                    // the field mediaPlayer, not to mp, so it acts on the newest player.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                // Looping is read at prepare time, so a toggle made while
                                // preparing still applies.
                                mediaPlayer.setLooping(isLooped);
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //Set on end music listener and autoplay next music (if NOT this song looped and "random" events).
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Completion goes through nextMusicPlay, which does nothing
                                    // for this event while looping is on.
                                    nextMusicPlay(MusicFragmentSlidingTabs.END_MUSIC_EVENT);
                                }
                            });

                            //When mediaPlayer start - fetch button to pause.
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The maximum is the duration in milliseconds, so progress
                                        // values equal the player position.
                                        seekBar.setMax(mediaPlayer.getDuration());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //For update progressbar seek.
                                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            buttonPlay.setSelected(true);
                                        }
                                    });
                                }
                            });

                            //Active music in notification bar and refresh seekBar thread.
                            showNotification();
                            // Restarts polling for the new player, since older threads exit once
                            // their check finds nothing playing.
                            startSeekBarThread();
                        }
                    });
                } catch (IOException e) {
                    //Throw messages.
                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Raised for a null duration and for any IO failure while opening the
                            // source.
                            Toast.makeText(GlobalAdapter.currentContext, R.string.error_read_music_file, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //Start playing thread.
        startThread.start();
    }

    /**
     * Sets the bar maximum on the UI thread, then starts a new thread that polls every 200 ms and
     * pushes the position to the seek bar. The thread ends on the first check that finds the
     * player stopped or that throws, for example when no player exists, and clears the play
     * button. Each call adds one thread, so several can poll together until playback stops.
     */
    private synchronized void startSeekBarThread() {
        //For progressBar updater.
        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no player yet the exception is ignored and the bar keeps its previous
                    // maximum.
                    seekBar.setMax(mediaPlayer.getDuration());
                    buttonPlay.setSelected(true);
                } catch (Exception ignored) {}
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt is only logged; the loop goes on to the next check.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (mediaPlayer.isPlaying()) {
                            final int musicPositionsMillis = mediaPlayer.getCurrentPosition();
                            // Position in milliseconds; this fires the progress listener with
                            // fromUser false, which updates both time labels.
                            seekBar.setProgress(musicPositionsMillis);
                        } else {
                            //When start every one time refresh seekbar.
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    buttonPlay.setSelected(false);
                                }
                            });
                            // Stops polling once paused or finished; resumePlayer or a new track
                            // starts another thread.
                            break;
                        }
                    } catch (Exception e) {
                        //When start every one time refresh seekbar.
                        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonPlay.setSelected(false);
                            }
                        });
                        // Any failure, such as a null or released player, also ends the loop.
                        break;
                    }
                }
            }
        });
        //Run thread.
        thread.start();
    }


    //Notify all fragments about music changing.

    //region Event listeners. Music changer listener
    //For fragments functions.
    public void notifyMusicNameChanged() {
        // Every tab is told, not only the one playing.
        for (MusicFragment musicFragment : musicFragments) {
            musicFragment.notifyNameMusicWasChanged();
        }
    }
    //endregion

    //region Music list changer listener for adding actions.
    //For fragments functions.
    public void notifyMusicAddFromDisk() {
        for (MusicFragment musicFragment : musicFragments) {
            // Each tab receives the full list and picks its own category's entries.
            musicFragment.notifyMusicWasAddedFromDisc(musics);
        }
    }

    /**
     * Asset tracks cannot be removed and only get a toast. Removing from the ALL tab drops the
     * track from the master list and from every tab. Removing from another tab only nulls that
     * category's position and removes the track from that tab, so the track stays in ALL. Any
     * change is saved to disk.
     */
    public void notifyMusicRemove(final HashMap<String, Serializable> hash, String causeCategory) {
        //Delete only if this music added ty user.
        if ((boolean)hash.get(FROM_ASSETS)) {
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.cant_delete_external_music, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Index 0 is the ALL category.
            if (causeCategory.equals(MusicFragmentSlidingTabs.categoriesMusic.get(0))) {
                //For main list.
                MusicFragmentSlidingTabs.this.musics.remove(hash);
                // The same map object is removed from each tab.
                for (MusicFragment musicFragment : MusicFragmentSlidingTabs.this.musicFragments) {
                    musicFragment.removeMusic(hash);
                }
            } else {
                //For different categories.
                //Delete item position in music item position hash.
                ((HashMap<String, Integer>)hash.get(POSITION_MUSIC)).put(causeCategory, null);
                // Starts at 1 to skip ALL; the fragment index equals the category index.
                for (int i = 1; i < MusicFragmentSlidingTabs.categoriesMusic.size(); i++) {
                    if (causeCategory.equals(MusicFragmentSlidingTabs.categoriesMusic.get(i))) {
                        MusicFragmentSlidingTabs.this.musicFragments.get(i).removeMusic(hash);
                    }
                }
            }

            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The track name is inserted into the localized removal message.
                    Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.was_deleted_from_list), hash.get(MusicFragmentSlidingTabs.NAME_MUSIC)), Toast.LENGTH_SHORT).show();
                }
            });
            // Saved only after a real removal; the asset refusal branch does not write.
            saveMusicsListToDisk();
        }
    }
    //endregion
    @SuppressWarnings("all")
    public synchronized void showNotification() {
        // No notification before the first track, because playNow is still null.
        if (playNow != null) {
            // The name comes from the current track; the created object is not kept here.
            new PlayerInBroadcast(getContext(), MusicFragmentSlidingTabs.this, (String) MusicFragmentSlidingTabs.this.playNow.get(MusicFragmentSlidingTabs.NAME_MUSIC));
        }
    }

    //Play next music
    @SuppressWarnings("all")
    public synchronized void nextMusicPlay(int action) {
        //If user control this music - cancel replay if song end.
        try {
            // Stays null when no track is chosen, for example on completion while looping; before
            // any playback callingMusicFragment is null and the exception is caught and logged.
            HashMap<String, Serializable> nextPlayingMusic = null;
            //If end play listener.
            if ((action == MusicFragmentSlidingTabs.END_MUSIC_EVENT && !isLooped)) {
                // Completion and the next button pick the same way: random when isRandom is set,
                // otherwise the next track in the calling tab.
                if (isRandom) {
                    nextPlayingMusic = callingMusicFragment.getMusic(MusicFragment.RANDOM, playNow);
                } else {
                    nextPlayingMusic = callingMusicFragment.getMusic(MusicFragment.NEXT, playNow);
                }
            }
            //If press next button next music.
            if (action == MusicFragmentSlidingTabs.NEXT_MUSIC) {
                if (isRandom) {
                    nextPlayingMusic = callingMusicFragment.getMusic(MusicFragment.RANDOM, playNow);
                } else {
                    nextPlayingMusic = callingMusicFragment.getMusic(MusicFragment.NEXT, playNow);
                }
            }
            //If press previous button - previous music.
            if (action == MusicFragmentSlidingTabs.PREVIOUS_MUSIC) {
                // Previous ignores isRandom and always steps back.
                nextPlayingMusic = callingMusicFragment.getMusic(MusicFragment.PREVIOUS, playNow);
            }
            // A null pick leaves the current player untouched.
            if (nextPlayingMusic != null) {
                // The item view of the chosen track in the calling tab, so its highlight moves
                // with playback.
                View nextPlayingMusicItemView = callingMusicFragment.getNextCheckedMusicViewByMusic(nextPlayingMusic);
                startPlaying(nextPlayingMusic, nextPlayingMusicItemView, MusicFragmentSlidingTabs.this.categoryPlaying, callingMusicFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Adding music staff.
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.e("Result", requestCode + " " + resultCode + " " + data);
        // Any failure, including a null data intent, is caught and logged without a message.
        try {
            // Matches the request code used by the add-music button.
            if (requestCode == 1) {
                    // Several picked files come as clip data with no single Uri; each is added as
                    // if it had been picked alone.
                    if (data.getData() == null && data.getClipData() != null) {
                        // Each clip item is re-entered as a single-Uri intent, so every file goes
                        // through the same duplicate and position logic.
                        for (int i = 0; i < data.getClipData().getItemCount(); i++)
                            onActivityResult(requestCode, resultCode, new Intent().setData(data.getClipData().getItemAt(i).getUri()));
                        return;
                    }
                    // A single pick carries its Uri directly.
                    Uri filePath = data.getData();
                    //Fill hash mArray.
                    HashMap<String, Serializable> hash = new HashMap<>();

                    //Prepare category and position of new music.
                    String currentCategory = MusicFragmentSlidingTabs.this.categoriesMusic.get(viewPager.getCurrentItem());

                    // Highest position in the current category, starting from 0, so the new track
                    // gets max+1. Existing positions 0, 1 and 3 give 4; an empty category gives 1.
                    int maxPositionInCurrentCategory = 0;
                    for (HashMap<String, Serializable> h : MusicFragmentSlidingTabs.this.musics) {
                        if (((HashMap<String, Integer>)h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(currentCategory) != null) {
                            if (((HashMap<String, Integer>) h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(currentCategory) > maxPositionInCurrentCategory) {
                                maxPositionInCurrentCategory = ((HashMap<String, Integer>) h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(currentCategory);
                            }
                        }
                    }

                    // The same scan for the ALL category, so additions also go to the end of ALL.
                    int maxPositionAll = 0;
                    for (HashMap<String, Serializable> h : MusicFragmentSlidingTabs.this.musics) {
                        if (((HashMap<String, Integer>)h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(MusicFragmentSlidingTabs.categoriesMusic.get(0)) != null) {
                            if (((HashMap<String, Integer>) h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(MusicFragmentSlidingTabs.categoriesMusic.get(0)) > maxPositionAll) {
                                maxPositionAll = ((HashMap<String, Integer>) h.get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(MusicFragmentSlidingTabs.categoriesMusic.get(0));
                            }
                        }
                    }

                    //Set category and position of new music into hash.
                    HashMap<String, Integer> posHash = new HashMap<>();
                    posHash.put(currentCategory, maxPositionInCurrentCategory + 1);
                    // When adding from the ALL tab only the ALL key is set; missing category keys
                    // read as null, the same as not being in that category.
                    if (!currentCategory.equals(MusicFragmentSlidingTabs.categoriesMusic.get(0))) posHash.put(MusicFragmentSlidingTabs.categoriesMusic.get(0), maxPositionAll + 1);

                    hash.put(MusicFragmentSlidingTabs.POSITION_MUSIC, posHash);
                    // The Uri string is the identity used by isFileOnMusicHash for duplicate
                    // checks.
                    hash.put(MusicFragmentSlidingTabs.PATH_MUSIC, filePath.toString());
                    // The name comes from Methods.getMusicFileName for the picked Uri.
                    hash.put(MusicFragmentSlidingTabs.NAME_MUSIC, Methods.getMusicFileName(filePath));
                    // User files are deletable in notifyMusicRemove because this flag is false.
                    hash.put(MusicFragmentSlidingTabs.FROM_ASSETS, false);

                    //Add only this file and include in music list.
                    Integer index = isFileOnMusicHash(hash);

                    //If this file already exist in this list.
                    if (index != null) {
                        // The file is already in this category, so nothing changes and the method
                        // returns early.
                        if (((HashMap<String, Integer>)musics.get(index).get(MusicFragmentSlidingTabs.POSITION_MUSIC)).get(currentCategory) != null) {
                            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GlobalAdapter.currentContext, R.string.this_file_already_exist_in_list, Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        } else {
                            //If file not in current category just add it to category.
                            ((HashMap<String, Integer>)musics.get(index).get(MusicFragmentSlidingTabs.POSITION_MUSIC)).put(currentCategory, maxPositionInCurrentCategory + 1);
                        }
                    } else {
                        // New file, so the new map is appended to the master list.
                        musics.add(hash);
                    }

                    //After added from getting file's parameters.
                    putMusicsToHashDurations();
                    //Save new list to disk.
                    saveMusicsListToDisk();

                    //Notify about staff.
                    notifyMusicAddFromDisk();

                    // Shown after every successful addition, once per file in a multi-pick.
                    GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GlobalAdapter.currentContext, R.string.can_troubles_with_code, Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing PATH strings; returns the index of the first match, or null when the
     * path is not in the list.
     */
    @SuppressWarnings("unchecked")
    private Integer isFileOnMusicHash(HashMap<String, Serializable> getHash) {
        for (HashMap<String, Serializable> hash : musics) {
            // Paths are compared by exact string equality, so the same file reached through a
            // different Uri string counts as new.
            if (hash.get(PATH_MUSIC).equals(getHash.get(PATH_MUSIC))) {
                return musics.indexOf(hash);
            }
        }
        return null;
    }
    //endregion

    //region Saving and getting music list to disk.
    public synchronized void saveMusicsListToDisk() {
        //Save musics list into disk.
        try {
            // The file "musicsList" in app-private storage; MODE_PRIVATE replaces any previous
            // content.
            FileOutputStream os = GlobalAdapter.currentContext.openFileOutput("musicsList", Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
            // The whole list goes through Java serialization; its values are Strings, Booleans,
            // null and HashMaps of Integers.
            objectOutputStream.writeObject(musics);
            objectOutputStream.flush();
            // Closing the object stream also closes the file stream.
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.error_write_music_on_disc, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads back the file and format written by saveMusicsListToDisk with an unchecked cast. A
     * read or class failure shows a toast and leaves musics as it was.
     */
    @SuppressWarnings("unchecked")
    private synchronized void getMusicsListFromDisk() {
        //Load musics list from disk.
        // A missing file is ignored on purpose, so musics stays null and loadMusics falls back to
        // the asset scan.
        try (FileInputStream fs = GlobalAdapter.currentContext.openFileInput("musicsList");
             ObjectInputStream objectInputStream = new ObjectInputStream(fs)) {
            // On success this replaces the whole in-memory list.
            musics = (ArrayList<HashMap<String, Serializable>>) objectInputStream.readObject();
        } catch (FileNotFoundException ignored) {
        } catch (ClassNotFoundException e) {
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.error_read_music_from_disc, Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            // Covers a corrupt or truncated stream as well as other read errors.
            GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.error_read_music_from_disc, Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }
    //endregion

    //region Adapter.
    //Adapter for tabs with music.
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed localized titles indexed by tab position; getString needs the fragment attached,
         * which holds because the adapter is only built in onCreateView.
         */
        private String tabTitles[] = new String[] {
                getString(R.string.all),
                getString(R.string.minuses),
                getString(R.string.paddings),
                getString(R.string.for_warm_up),
                getString(R.string.until_name_1),
                getString(R.string.until_name_2),
                getString(R.string.until_name_3)
        };

        /**
         * Gives each fragment the master list and the category at its own index, plus a
         * back-reference for callbacks such as startPlaying and notifyMusicRemove.
         */
        public SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

            for (MusicFragment musicFragment : MusicFragmentSlidingTabs.this.musicFragments) {
                musicFragment.setMusics(musics, MusicFragmentSlidingTabs.categoriesMusic.get(MusicFragmentSlidingTabs.this.musicFragments.indexOf(musicFragment)));

                //Objects for callbacks.
                musicFragment.setMusicFragmentSlidingTabs(MusicFragmentSlidingTabs.this);
            }
        }

        @Override public int getCount() {
            // One page per category, matching categoriesMusic.
            return MusicFragmentSlidingTabs.this.musicFragments.size();
        }

        @Override public Fragment getItem(int position) {
            // Always returns the same prebuilt instances, so each tab's state belongs to this
            // fragment.
            return MusicFragmentSlidingTabs.this.musicFragments.get(position);
        }

        @Override public CharSequence getPageTitle(int position) {
            // The title comes from the fixed array by position, not from categoriesMusic.
            return tabTitles[position];
        }
    }
    //endregion
}
