/*
 * Drives the music section end to end under Robolectric: each test opens the section, acts on
 * tabs, tracks, transport buttons, the seek bar, dialogs, the file chooser or the notification,
 * then checks titles, list texts, toasts and the MediaPlayer the fragment exposes. Before each
 * test, registerTracks gives the media shadows a duration for each bundled asset and for the
 * picked file, so every duration a list shows follows from folder order. The helpers share the
 * activity and the music field, which openMusic or restartMusic must set before tab, player or
 * title are used. act and waitFor let the app's own worker threads settle before the main looper
 * runs.
 */
package com.d.imptools.music;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.d.imptools.AppTestBase;
import com.d.imptools.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTestBase {
    /**
     * A file the chooser answers with in several tests; it is registered at 125000 ms, shown as
     * "2:05", and the app names it "Encore".
     */
    private static final Uri PICKED_FILE = Uri.parse("file:///sdcard/Music/Encore.wav");
    /**
     * Set by openMusic and restartMusic; player() reads the MediaPlayer from it, so it is only
     * valid after one of them has run.
     */
    private MusicFragmentSlidingTabs music;

    /**
     * Bundled track k (in folder order) lasts 60 + k seconds. The app opens assets with openFd, whose
     * descriptor differs on each call, so Robolectric is told to know a descriptor by its offset.
     */
    @Before
    public void registerTracks() throws Exception {
        // With this transform, a descriptor becomes a key such as "asset@1234". The DataSource
        // built here and the one the app builds for the same asset then compare equal when their
        // start offsets match.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // The first registered track gets 61 s ("1:01") and each later one a second more. The
        // thirteenth, Track F, gets 73 s, shown as "1:13".
        int seconds = 61;
        // Durations are handed out in the order assets.list returns folders and files, so the
        // tabs' expected durations depend on that order.
        for (String dir : assets.list("musics"))
            for (String file : assets.list("musics/" + dir)) {
                AssetFileDescriptor afd = assets.openFd("musics/" + dir + "/" + file);
                register(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), seconds++ * 1000);
            }
        register(DataSource.toDataSource(PICKED_FILE.toString()), 125000);
    }

    /**
     * Both shadows need the entry: the retriever gives the duration the list shows, and the
     * player's MediaInfo makes prepare succeed with that length. Its second argument is a
     * preparation delay of 100 ms, which is why tap and click idle 100 ms afterwards.
     */
    private static void register(DataSource source, int millis) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 100));
    }

    /**
     * The tabs are All, three named categories, then three untitled ones. Each track adds a name
     * and a duration to texts(), so 26 entries in All are 13 bundled tracks, the first at 1:01 and
     * the last at 1:13.
     */
    @Test
    public void tabsListEveryCategoryWithDurations() {
        openMusic();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.TabLayout_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("All", "Backing tracks", "Background", "Warm-up", "Untitled 1", "Untitled 2", "Untitled 3"), titles);
        assertEquals(Arrays.asList("Backing track 1", "1:01", "Backing track 2", "1:02", "Backing track 3", "1:03"), texts(tab(1)));
        assertEquals(Arrays.asList("Warm-up 1", "1:06", "Warm-up 2", "1:07"), texts(tab(3)));
        assertEquals(Arrays.asList("Track E", "1:12", "Track F", "1:13"), texts(tab(6)));
        List<String> all = texts(tab(0));
        assertEquals(26, all.size());
        assertEquals(Arrays.asList("Backing track 1", "1:01"), all.subList(0, 2));
        assertEquals(Arrays.asList("Track F", "1:13"), all.subList(24, 26));
    }

    @Test
    public void tappingATrackPlaysItWithRunningTimesPauseAndSeeking() throws Exception {
        openMusic();
        View backing = tab(1);
        final List<MediaPlayer> players = new ArrayList<>();
        // Counting the players created shows that one tap makes exactly one MediaPlayer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tap(backing, "Backing track 2");
        assertEquals(1, players.size());
        assertEquals("Backing track 2", title());
        assertTrue(player().isPlaying());
        assertTrue(activity.findViewById(R.id.imageView_icon_play).isSelected());
        assertTrue(((View) track(backing, "Backing track 2").getParent()).isSelected());

        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar_sound_state);
        // The seek bar is moved by the app's poll thread, so after advancing the clock 5.5 s,
        // waitFor gives that thread real time. The remaining time is 62000 − 5500 = 56500 ms,
        // shown as "-00:56".
        idleFor(5500);
        waitFor(() -> seekBar.getProgress() >= 5500);
        assertEquals(Arrays.asList("00:05", "-00:56"), texts((View) seekBar.getParent()));

        // The user drags the bar's thumb to its middle: the player follows.
        touch(seekBar, seekBar.getWidth() / 4f, seekBar.getWidth() / 2f);
        idle();
        final int seeked = player().getCurrentPosition();
        // The thumb ends at half the bar's width, about 31 s of 62 s; the bounds leave some room
        // either side.
        assertTrue("" + seeked, seeked > 25000 && seeked < 35000);
        idleFor(1000);
        waitFor(() -> seekBar.getProgress() >= seeked + 1000);
        int now = seekBar.getProgress();
        // For example, now = 32000 gives "00:32" and "-00:30".
        assertEquals(Arrays.asList(time(now), "-" + time(62000 - now)), texts((View) seekBar.getParent()));

        activity.findViewById(R.id.imageView_icon_play).performClick();
        idle();
        assertFalse(player().isPlaying());
        assertFalse(activity.findViewById(R.id.imageView_icon_play).isSelected());
        // While paused, the title bar shows "Music" instead of the track name.
        assertEquals("Music", title());
        int paused = player().getCurrentPosition();
        // An unchanged position after 3 s proves the player itself stopped, not only the icon.
        idleFor(3000);
        assertEquals(paused, player().getCurrentPosition());

        activity.findViewById(R.id.imageView_icon_play).performClick();
        idle();
        assertTrue(player().isPlaying());
        assertEquals("Backing track 2", title());
    }

    /**
     * Next and previous wrap within the open tab: next from the third track goes to the first, and
     * previous from the first goes back to the third.
     */
    @Test
    public void nextPreviousWrapRoundTheTabAndTheEndOfATrackObeysLoopAndRandom() throws Exception {
        openMusic();
        tap(tab(1), "Backing track 3");
        click(R.id.imageView_icon_next_music);
        assertEquals("Backing track 1", title());
        click(R.id.imageView_icon_previous_music);
        assertEquals("Backing track 3", title());

        // Backing track 3 lasts 63 s: at its end the next one starts.
        act(() -> idleFor(63050));
        // The extra 100 ms covers the next track's preparation delay.
        idleFor(100);
        assertEquals("Backing track 1", title());

        // Looped, Backing track 1 (61 s) starts again instead.
        activity.findViewById(R.id.imageView_icon_loop).performClick();
        assertTrue(activity.findViewById(R.id.imageView_icon_loop).isSelected());
        assertTrue(player().isLooping());
        // 62 s runs past the end of the 61 s track once; with looping on, the same track restarts,
        // so its position is under 2 s.
        act(() -> idleFor(62000));
        idleFor(100);
        assertEquals("Backing track 1", title());
        assertTrue(player().isPlaying());
        assertTrue(player().getCurrentPosition() < 2000);

        activity.findViewById(R.id.imageView_icon_random).performClick();
        assertTrue(activity.findViewById(R.id.imageView_icon_random).isSelected());
        List<String> backing = Arrays.asList("Backing track 1", "Backing track 2", "Backing track 3");
        // In random mode, each of five next presses stays within the Backing tracks tab and keeps
        // playing.
        for (int i = 0; i < 5; i++) {
            click(R.id.imageView_icon_next_music);
            assertTrue(title(), backing.contains(title()));
            assertTrue(player().isPlaying());
        }
    }

    @Test
    public void aPickedTrackJoinsTheOpenTabAndAllOnceAndIsKept() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri picked = Uri.parse("content://documents/document/42");
        // Registered under the URI string so the app's player and retriever find a 125 s duration
        // for it.
        register(DataSource.toDataSource(picked.toString()), 125000);
        openMusic();
        // Selecting Warm-up first makes it the open tab that receives the pick.
        tab(3);
        pick(picked);
        assertEquals("Track added. Some formats may not play on this device", ShadowToast.getTextOfLatestToast());
        // The display name "Opening song.mp3" loses its extension, and 125000 ms shows as "2:05".
        assertEquals(Arrays.asList("Warm-up 1", "1:06", "Warm-up 2", "1:07", "Opening song", "2:05"), texts(tab(3)));
        List<String> all = texts(tab(0));
        // All also gets the track once, right after the 13 bundled tracks.
        assertEquals(Arrays.asList("Track F", "1:13", "Opening song", "2:05"), all.subList(24, 28));

        tab(3);
        pick(picked);
        assertEquals("This file is already in the list", ShadowToast.getTextOfLatestToast());
        assertEquals(6, texts(tab(3)).size());

        // Several files picked at once are each added.
        Uri finale = Uri.parse("file:///sdcard/Music/Finale.wav");
        register(DataSource.toDataSource(finale.toString()), 70000);
        tab(2);
        // Two files go to the chooser result as ClipData rather than as its data.
        pick(PICKED_FILE, finale);
        // subList(4, 8) skips the tab's two bundled tracks; Finale's 70000 ms shows as "1:10".
        assertEquals(Arrays.asList("Encore", "2:05", "Finale", "1:10"), texts(tab(2)).subList(4, 8));
        // All is captured here to prove it reads the same after a restart.
        all = texts(tab(0));

        // After the restart the statics are empty, so the lists and the picked track must come
        // back from the app's saved files.
        restartMusic();
        assertEquals(Arrays.asList("Warm-up 1", "1:06", "Warm-up 2", "1:07", "Opening song", "2:05"), texts(tab(3)));
        assertEquals(all, texts(tab(0)));
        tap(tab(3), "Opening song");
        assertEquals("Opening song", title());
    }

    @Test
    public void longPressRenamesOrDeletesButNeverABundledTrack() throws Exception {
        openMusic();
        // The long press opens a dialog with a text field; its positive button renames the track.
        longPress(tab(1), "Backing track 2");
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("Opener");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Index 2 is the second track's name, both in the tab and in All.
        assertEquals("Opener", texts(tab(1)).get(2));
        assertEquals("Opener", texts(tab(0)).get(2));

        longPress(tab(1), "Opener");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("A track that comes with the app can't be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(6, texts(tab(1)).size());

        // A picked track (named after its file) deleted from its tab stays in All.
        tab(1);
        pick(PICKED_FILE);
        assertEquals(Arrays.asList("Encore", "2:05"), texts(tab(1)).subList(6, 8));
        longPress(tab(1), "Encore");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Encore was deleted from the list", ShadowToast.getTextOfLatestToast());
        assertEquals(6, texts(tab(1)).size());
        assertTrue(texts(tab(0)).contains("Encore"));

        restartMusic();
        assertEquals(Arrays.asList("Backing track 1", "1:01", "Opener", "1:02", "Backing track 3", "1:03"), texts(tab(1)));
        // After the 13 bundled tracks (26 entries), Encore is the only picked track left in All.
        assertEquals(Arrays.asList("Encore", "2:05"), texts(tab(0)).subList(26, 28));

        // Deleted from All, it is gone from the app.
        longPress(tab(0), "Encore");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(texts(tab(0)).contains("Encore"));
    }

    @Test
    public void draggingATrackReordersItsTabAndIsKept() throws Exception {
        openMusic();
        final ViewGroup list = (ViewGroup) tab(1).findViewById(R.id.dragLinearLayout_container_music);
        // A nonzero row height shows that layout has run, which the drag relies on.
        assertTrue(list.getChildAt(1).getHeight() > 0);
        act(() -> dragFirstDown(list));
        List<String> dragged = Arrays.asList("Backing track 2", "1:02", "Backing track 1", "1:01", "Backing track 3", "1:03");
        assertEquals(dragged, texts(tab(1)));

        restartMusic();
        assertEquals(dragged, texts(tab(1)));
        // Reordering one tab leaves All in bundled order.
        assertEquals("Backing track 1", texts(tab(0)).get(0));
    }

    @Test
    public void notificationButtonsControlThePlayer() throws Exception {
        openMusic();
        tap(tab(1), "Backing track 1");
        assertEquals(Arrays.asList("Backing track 1"), texts(notificationView()));
        // While a track plays, the notification's play button shows the pause icon.
        assertEquals(R.drawable.icon_pause, icon());

        press(R.id.status_bar_play);
        assertFalse(player().isPlaying());
        assertEquals("Music", title());
        assertEquals(R.drawable.icon_play, icon());
        press(R.id.status_bar_play);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.icon_pause, icon());

        press(R.id.status_bar_next);
        assertEquals("Backing track 2", title());
        assertEquals(Arrays.asList("Backing track 2"), texts(notificationView()));
        // From Backing track 2, two previous steps go to track 1 and then wrap to track 3.
        press(R.id.status_bar_prev);
        press(R.id.status_bar_prev);
        assertEquals("Backing track 3", title());

        press(R.id.status_bar_collapse);
        assertNull(notifications().getNotification(PlayerInBroadcast.NOTIFICATION_ID));
        assertFalse(player().isPlaying());
    }

    @Test
    public void theWatcherStartedAgainAfterItsLastRunRemovesTheNotificationOfAPlayerThatIsGone() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is started with ids 1 and 2. Each run gets a freshly posted notification and
        // must cancel it.
        for (int start = 1; start <= 2; start++) {
            manager.notify(PlayerInBroadcast.NOTIFICATION_ID, new Notification());
            Robolectric.buildService(ServiceNotifyCancel.class).create().startCommand(0, start);
            awaitAppThreads();
            assertNull(shadowOf(manager).getNotification(PlayerInBroadcast.NOTIFICATION_ID));
        }
    }

    @Test
    public void aPickedFileThatIsNotATrackShowsAnErrorAndDoesNotPlay() throws Exception {
        openMusic();
        tab(2);
        pick(Uri.parse("file:///sdcard/Download/notes.txt"));
        View background = tab(2);
        // No duration is registered for this file, so the row shows "error" where a duration would
        // be.
        assertEquals(Arrays.asList("notes.txt", "error"), texts(background).subList(4, 6));
        // Tapping a playable track first creates a player; the unreadable track must then leave no
        // track playing.
        tap(background, "Background 2");
        tap(background, "notes.txt");
        assertEquals("Can't read this track", ShadowToast.getTextOfLatestToast());
        // The check passes when there is no player or when the player is stopped.
        assertFalse(player() != null && player().isPlaying());
    }

    /** A document provider that names every document it is asked about "Opening song.mp3". */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection is asked for, the cursor has only the display-name column, with
            // one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Opening song.mp3"});
            return cursor;
        }
    }

    /**
     * Runs the app, opens the music section from the menu and keeps its fragment for player().
     */
    private void openMusic() {
        start();
        openSection(R.id.menu_musics);
        music = (MusicFragmentSlidingTabs) current();
    }

    /** A new process: the app's statics are gone, only its files are left. */
    private void restartMusic() throws Exception {
        restart();
        openSection(R.id.menu_musics);
        music = (MusicFragmentSlidingTabs) current();
    }

    /** Selects tab index as a tap on it does and returns its list. */
    private View tab(int index) {
        ((TabLayout) activity.findViewById(R.id.TabLayout_tabs)).getTabAt(index).select();
        // Idling lets the pager attach the selected fragment before its view is read.
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ViewPager_content);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Searches only the name TextView of each row; on failure the message lists the tab's texts.
     */
    private TextView track(View tab, String name) {
        ViewGroup list = (ViewGroup) tab.findViewById(R.id.dragLinearLayout_container_music);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView_music_name);
            if (text.getText().toString().equals(name)) return text;
        }
        throw new AssertionError(name + " not in " + texts(tab));
    }

    /** Taps a track and lets its player get ready. */
    private void tap(View tab, String name) throws Exception {
        final TextView track = track(tab, name);
        act(track::performClick);
        // 100 ms matches the preparation delay registered for every track.
        idleFor(100);
    }

    private void click(final int id) throws Exception {
        act(() -> activity.findViewById(id).performClick());
        idleFor(100);
    }

    private void longPress(View tab, String name) {
        track(tab, name).performLongClick();
        idle();
    }

    /** The add button, then the chooser's answer with the files: one as its data, several as its clip. */
    private void pick(Uri... files) {
        activity.findViewById(R.id.imageView_icon_add_music).performClick();
        // The add button must start a chooser for result; the answer is sent back to that same
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent result = new Intent();
        if (files.length == 1) result.setData(files[0]);
        else {
            // The first URI opens the clip under an empty label, and the rest are added as items
            // in order.
            ClipData clip = ClipData.newRawUri("", files[0]);
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(files[i]));
            result.setClipData(clip);
        }
        // Delivers RESULT_OK to the activity as though the chooser had returned.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        idle();
    }

    /** Taps a button of the notification and runs the intent it sends to MusicService. */
    private void press(int id) throws Exception {
        notificationView().findViewById(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The click may start other services; intents are taken in order until one is addressed to
        // MusicService.
        while (!intent.getComponent().getClassName().equals(MusicService.class.getName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final Intent sent = intent;
        // A fresh service handles the intent directly inside act, so threads it starts end before
        // the looper runs.
        final MusicService service = Robolectric.buildService(MusicService.class, sent).create().get();
        act(() -> service.onHandleIntent(sent));
        idleFor(100);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification as the status bar shows it. */
    private View notificationView() {
        Notification notification = notifications().getNotification(PlayerInBroadcast.NOTIFICATION_ID);
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the notification's RemoteViews into a throwaway parent, so its buttons can be
        // found and clicked.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private int icon() {
        // The resource id the play button's drawable came from, such as icon_play or icon_pause.
        return shadowOf(((ImageView) notificationView().findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return music.getMediaPlayer();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.textView_music_title_text)).getText().toString();
    }

    private static String time(int millis) {
        // Minutes and seconds, each two digits: 56500 gives "00:56".
        return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /**
     * A drag at height 1: down at fromX, one move to toX, then up at toX.
     */
    private static void touch(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, 1);
        touch(view, MotionEvent.ACTION_MOVE, toX, 1);
        touch(view, MotionEvent.ACTION_UP, toX, 1);
    }

    /**
     * Depth-first search for the first view of the given type, starting with view itself; returns
     * null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Lets act take lambdas that throw checked exceptions.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Runs action, waits until each worker thread it started (the app's "Thread-N") has ended or sleeps
     * (the seek bar's poll thread does while a track plays), then runs the main looper.
     */
    private static void act(Action action) throws Exception {
        // The snapshot ensures only threads started by the action are waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                for (int i = 0; i < 500 && thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(10);
        idle();
    }

    /** Waits (up to 5 s) for the app's own poll thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 × 20 ms = 5 s. It does not fail on timeout; the assertion that follows does.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        idle();
    }
}
