package com.d.imptools;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would and waits for its start-up thread. The app keeps its sections in
 * static fields, which outlive one test in this JVM: they are emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetStatics() throws Exception {
        // The player is reached through MainActivity's static field, so it must be released before
        // the loop below nulls that field.
        releasePlayer();
        for (String name : new String[]{"com.d.imptools.MainActivity", "com.d.imptools.User",
                "com.d.imptools.AdHelper", "com.d.imptools.BillingHelper",
                "com.d.imptools.encyclopedia.DataBaseAdapter", "com.d.imptools.encyclopedia.DataBaseHelper",
                "com.d.imptools.improvisers.Methods", "com.d.imptools.news.NewsDataAdapter",
                "com.d.imptools.music.MusicService", "com.d.imptools.music.MusicFragmentSlidingTabs",
                "com.d.imptools.utilities.generator.DataAdapter"})
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields cannot be set, and a primitive field cannot take null (set would
                // throw), so only static reference fields are cleared.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                field.set(null, null);
            }
        // The two lists the app fills without creating them.
        Field listeners = MainActivity.class.getDeclaredField("activityLifeCycleListeners");
        listeners.setAccessible(true);
        listeners.set(null, new ArrayList<ActivityLifeCycleListener>());
        com.d.imptools.encyclopedia.DataBaseAdapter.gameNames = new ArrayList<>();
        // Each test starts on the utilities section, as on a fresh install.
        MainActivity.drawerOpenedId = R.id.menu_utilities;
        // Drops purchases marked owned by an earlier test's setOwnedForTest.
        com.android.vending.billing.IabHelper.clearOwnedForTest();
    }

    @After
    public void finishActivity() {
        // The controller steps through the lifecycle in the order a closing activity follows:
        // pause, stop, destroy.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    /** A new start in a new process: the app's own threads (its saves) end, the activity closes, the statics go. */
    protected void restart() throws Exception {
        releasePlayer();
        // The app's saves must finish before the statics are cleared and the next start reads the
        // saved files.
        awaitAppThreads();
        finishActivity();
        resetStatics();
        start();
    }

    /** Waits (bounded) for the threads the app started itself ("Thread-N"), e.g. its list saves. */
    protected static void awaitAppThreads() throws InterruptedException {
        // Each thread gets at most 10 s. A thread that is still running after that is left behind.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Thread-")) thread.join(10000);
    }

    /** The music player plays on when the activity closes, as on a phone; it ends with the process. */
    private static void releasePlayer() {
        com.d.imptools.music.MusicFragmentSlidingTabs music = MainActivity.musicFragmentSlidingTabs;
        if (music != null && music.getMediaPlayer() != null) music.getMediaPlayer().release();
    }

    protected MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Builds MainActivity and waits until the start-up thread has replaced the hello screen.
     */
    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return awaitStartUp();
    }

    /** Waits until the start-up thread of the controller's (new) activity has replaced the hello screen. */
    protected MainActivity awaitStartUp() {
        activity = controller.get();
        // The wait is up to 600 rounds of 20 ms. Each idle() runs what the start-up thread has
        // posted to the main looper by then.
        for (int i = 0; i < 600 && (current() == null || current() instanceof HelloScreenFragment); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        idle();
        if (current() instanceof HelloScreenFragment) fail("the start-up thread did not finish");
        return activity;
    }

    /** A Back press, then time for the animations it starts. */
    protected void pressBack() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Moves the main looper's clock on 1 s, so the animations started by Back run to their
        // end.
        idleFor(1000);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Selects a drawer item as a tap on it does. */
    protected void openSection(int menuId) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(menuId).setChecked(true);
        navigationView.getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    /** Drags the first row of a DragLinearLayout by its handle down past the second row, as a finger does. */
    protected static void dragFirstDown(ViewGroup list) {
        dragFirstDown(list, list);
    }

    /**
     * The same drag with the events sent to target: the list itself, or the window's root view, as
     * a finger on the screen, past every scrolling parent.
     */
    protected static void dragFirstDown(ViewGroup list, ViewGroup target) {
        View handle = list.getChildAt(0).findViewById(R.id.imageView_icon_drag);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // Puts the handle's centre in target's coordinates, so events sent to the root view hit
        // the handle.
        target.offsetDescendantRectToMyCoords(handle, rect);
        float x = rect.centerX(), y = rect.centerY(), height = list.getChildAt(1).getHeight();
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        // The finger travels a quarter row, then a full row, rather than one jump. Ending at y
        // plus a full row takes it past the second row's middle.
        touch(target, MotionEvent.ACTION_MOVE, x, y + height / 4);
        touch(target, MotionEvent.ACTION_MOVE, x, y + height);
        touch(target, MotionEvent.ACTION_UP, x, y + height);
        idle();
    }

    /** One finger event at x, y of view. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Every shown TextView's text under view, in tree order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are gone or invisible are skipped, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
