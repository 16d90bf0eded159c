/*
 * Tests for the sounds tab at index 2: one card per folder of sound assets, with a tap playing a
 * random file of that folder. An unreadable file is reported in a toast, the volume bar sets the
 * music stream, and a dragged order survives a restart. A saved order naming other folders is
 * ignored in favour of the folders found. sources() maps each asset's data source to its path, so
 * the players the app creates can be traced back to files. Players are collected by a create
 * listener and polled with sleeps, since they reach their states while the test waits.
 */
package com.d.imptools.utilities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.d.imptools.R;
import com.d.imptools.utilities.sounds.SoundsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoundsTest extends UtilitiesTestBase {

    private ViewGroup cards() {
        return (ViewGroup) activity.findViewById(R.id.dragLinearLayout_container_sounds);
    }

    /** Under the host a player's source is named by its asset's offset in the apk: each sound file's source. */
    private static Map<DataSource, String> sources() throws Exception {
        // Keys each descriptor source by its offset alone. A source the app opens from the same
        // asset then compares equal to the one built here.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        Map<DataSource, String> files = new HashMap<>();
        for (String file : new String[]{"applause/applause1.wav", "applause/applause2.wav", "deskbell/bell1.wav",
                "deskbell/bell2.wav", "gong/gong1.wav", "gong/gong2.wav"}) {
            AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("sounds/" + file);
            // The key is built from the asset's descriptor, start offset and length, the same way
            // a player source is built from that asset.
            files.put(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()), file);
        }
        return files;
    }

    @Test
    public void aCardPerDirAndATapPlaysARandomFileOfThatDir() throws Exception {
        Map<DataSource, String> files = sources();
        // Every file is given a 500 ms duration and no preparation delay, so it starts at once and
        // completes once 500 ms have passed.
        for (DataSource source : files.keySet()) ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));
        // Copy-on-write, because players may be added while the test thread reads the list.
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        start();
        openTab(2);
        assertEquals(Arrays.asList("Applause", "Desk bell", "Gong"), rows(cards()));

        // Card 2 is "Gong", tapped 20 times.
        for (int tap = 0; tap < 20; tap++)
            cards().getChildAt(2).findViewById(R.id.linearLayout_sound_text_container).performClick();
        // Waits at most 1000 × 10 ms = 10 s for all 20 players to be started.
        for (int i = 0; i < 1000 && !(players.size() == 20 && allStarted(players)); i++) Thread.sleep(10);
        Set<String> played = new HashSet<>();
        for (ShadowMediaPlayer player : players) played.add(files.get(player.getDataSource()));
        // Only gong files may play. If each pick is even between the two, both are missing from 20
        // picks with chance 2 × (1/2)^20, about 1 in 524,288.
        assertEquals(new HashSet<>(Arrays.asList("gong/gong1.wav", "gong/gong2.wav")), played);
        // 600 ms passes the 500 ms duration, so each player completes.
        idleFor(600);
        awaitAppThreads();
        // END means the player was released after it completed.
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    private static boolean allStarted(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer player : players) if (player.getState() != ShadowMediaPlayer.State.STARTED) return false;
        return true;
    }

    @Test
    public void aSoundThatCannotBeReadIsReported() throws Exception {
        // Every sound source throws on load, so any file picked fails.
        for (DataSource source : sources().keySet()) ShadowMediaPlayer.addException(source, new IOException("damaged"));
        start();
        openTab(2);
        cards().getChildAt(0).findViewById(R.id.linearLayout_sound_text_container).performClick();
        awaitAppThreads();
        idle();
        // Only the prefix is checked, since either applause file may be the one picked.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cannot read the sound file sounds/applause/applause"));
    }

    @Test
    public void theBarSetsTheMusicVolume() {
        start();
        openTab(2);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A full bar sets the maximum music volume, and an empty bar sets 0.
        tapBar(activity.findViewById(R.id.seekBar_sound_volume), 1);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tapBar(activity.findViewById(R.id.seekBar_sound_volume), 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void draggingReordersTheCardsAndTheOrderIsKept() throws Exception {
        start();
        openTab(2);
        dragFirstDown(cards());
        // The drag swaps the first two cards.
        assertEquals(Arrays.asList("Desk bell", "Applause", "Gong"), rows(cards()));
        restart();
        openTab(2);
        assertEquals(Arrays.asList("Desk bell", "Applause", "Gong"), rows(cards()));
    }

    @Test
    public void aSavedOrderOfOtherDirsGivesWayToTheDirsFound() throws Exception {
        // Builds a save file in the form the fragment reads: a list of lists of maps keyed by
        // folder and file name. It names only the gong folder.
        HashMap<String, String> file = new HashMap<>();
        file.put(SoundsFragment.DIRNAME, "gong");
        file.put(SoundsFragment.SOUND_FILE_NAME, "gong1.wav");
        ArrayList<ArrayList<HashMap<String, String>>> saved = new ArrayList<>();
        saved.add(new ArrayList<>(Arrays.asList(file)));
        // Written under the sounds list's file name, before start(), so the app finds it when it
        // loads.
        ObjectOutputStream out = new ObjectOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("assetsSoundsList", Context.MODE_PRIVATE));
        out.writeObject(saved);
        out.close();
        start();
        openTab(2);
        // All three folders are shown, in the order they have with no saved file.
        assertEquals(Arrays.asList("Applause", "Desk bell", "Gong"), rows(cards()));
    }
}
