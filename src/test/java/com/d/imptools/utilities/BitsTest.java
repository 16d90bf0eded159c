/*
 * Robolectric tests for the bits tab: a list of three loops that plays one at a time, looped, at a
 * rate set with a seek bar and plus and minus buttons. A loop stops on a second tap, on the stop
 * icon, or when the app pauses with the screen on, and a dragged order survives a restart. The
 * shadow pool records stop and setRate calls in one static list, and completeLoad fires the pool's
 * load listener by reflection. completeLoad must run after a bit is tapped, because the tests read
 * the play it triggers and the stream it hands out.
 */
package com.d.imptools.utilities;

import android.content.Context;
import android.media.SoundPool;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.d.imptools.R;
import com.d.imptools.utilities.bits.BitsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the recording shadow for every test of this class, so each SoundPool the app builds
 * reports into the shared list.
 */
@Config(shadows = BitsTest.ShadowStreamsSoundPool.class)
public class BitsTest extends UtilitiesTestBase {

    /** The host's pool, which also notes the stream that stop and rate are given, as a phone's acts on it. */
    @Implements(SoundPool.class)
    public static class ShadowStreamsSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives each test. Nothing here empties it between tests, so each test
         * that reads it clears it just before the step it checks.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * Replaces the default shadow's stop and keeps only the stream id, so a test can tell
         * which stream was stopped.
         */
        @Implementation
        protected void stop(int streamId) {
            calls.add("stop " + streamId);
        }

        /**
         * Records only the stream id and drops the rate value, so the rate itself is checked
         * through the recorded playback instead.
         */
        @Implementation
        protected void setRate(int streamId, float rate) {
            calls.add("rate " + streamId);
        }
    }

    private void openBits() {
        start();
        // The bits page is the tab at index 3.
        openTab(3);
    }

    private ViewGroup bits() {
        return (ViewGroup) activity.findViewById(R.id.dragLinearLayout_container_bits);
    }

    private void tapBit(int i) {
        // Clicks the row's name text, then idles so the click's effects are applied before
        // anything is asserted.
        bits().getChildAt(i).findViewById(R.id.textView_bit_name).performClick();
        idle();
    }

    /** Only the playing bit (null: none) is selected, and the stop icon shows while one plays. */
    private void assertPlaying(Integer playing) {
        for (int i = 0; i < bits().getChildCount(); i++)
            assertEquals(Integer.valueOf(i).equals(playing), bits().getChildAt(i).findViewById(R.id.linearLayout_container_bits).isSelected());
        // The stop icon counts as shown only when it is VISIBLE, so INVISIBLE and GONE both mean
        // no bit is playing.
        assertEquals(playing != null, activity.findViewById(R.id.imageView_icon_bits_stop).getVisibility() == View.VISIBLE);
    }

    private String rate() {
        return ((TextView) activity.findViewById(R.id.textView_bit_rate)).getText().toString();
    }

    /**
     * The host's SoundPool loads nothing from a file descriptor: the load is completed here as the
     * system would, and the pool's playbacks are returned.
     */
    private List<ShadowSoundPool.Playback> completeLoad() throws Exception {
        for (Fragment fragment : current().getChildFragmentManager().getFragments())
            if (fragment instanceof BitsFragment) {
                // Reflection walks the fragment's class and its superclasses to reach the pool.
                SoundPool pool = (SoundPool) field(fragment, "soundPool");
                ShadowSoundPool shadow = shadowOf(pool);
                ((SoundPool.OnLoadCompleteListener) field(shadow, "listener")).onLoadComplete(pool, 1, 0);
                return (List<ShadowSoundPool.Playback>) field(shadow, "playedSounds");
            }
        // Fails the test if no child fragment of the current page is a BitsFragment.
        throw new AssertionError("no bits tab");
    }

    @Test
    public void aTappedBitLoopsAtTheChosenRate() throws Exception {
        openBits();
        assertEquals(Arrays.asList("March", "Slow beat", "Swing"), rows(bits()));
        assertEquals("x1.00", rate());
        // Worked range: a full bar gives x2.00, and minus then steps by 0.01 to x1.99. An empty
        // bar gives x0.50, and plus or minus do nothing past either end. A tap on the rate text
        // resets it to x1.00.
        tapBar(activity.findViewById(R.id.seekBar_bit_rate), 1);
        assertEquals("x2.00", rate());
        click(R.id.button_plus);
        assertEquals("x2.00", rate());
        click(R.id.button_minus);
        assertEquals("x1.99", rate());
        tapBar(activity.findViewById(R.id.seekBar_bit_rate), 0);
        assertEquals("x0.50", rate());
        click(R.id.button_minus);
        assertEquals("x0.50", rate());
        click(R.id.textView_bit_rate);
        assertEquals("x1.00", rate());
        click(R.id.button_plus);
        click(R.id.button_plus);
        assertEquals("x1.02", rate());

        tapBit(1);
        assertPlaying(1);
        ShadowSoundPool.Playback playback = completeLoad().get(0);
        // A loop count of -1 makes SoundPool repeat the sample until it is stopped.
        assertEquals(-1, playback.loop);
        assertEquals(1.02f, playback.rate, 0.001f);
        // The host's play gives stream 1; the rate of that stream follows the bar.
        ShadowStreamsSoundPool.calls.clear();
        click(R.id.button_plus);
        // Exactly one setRate on the playing stream, and no stop.
        assertEquals(Arrays.asList("rate 1"), ShadowStreamsSoundPool.calls);
    }

    @Test
    public void tappingItAgainOrTheStopIconStopsIt() throws Exception {
        openBits();
        tapBit(0);
        // Tapping another bit moves the selection, leaving only row 2 marked as playing.
        tapBit(2);
        assertPlaying(2);
        // Completed here so that the stream id 1 exists before the stop is checked.
        completeLoad();
        ShadowStreamsSoundPool.calls.clear();
        tapBit(2);
        assertPlaying(null);
        assertEquals(Arrays.asList("stop 1"), ShadowStreamsSoundPool.calls);
        tapBit(2);
        assertPlaying(2);
        click(R.id.imageView_icon_bits_stop);
        assertPlaying(null);
        tapBit(2);
        assertPlaying(2);
    }

    @Test
    public void leavingTheAppWithTheScreenOnStopsItButNotWithTheScreenOff() {
        openBits();
        tapBit(0);
        // The screen is on by default here, so pausing stops the bit.
        controller.pause();
        assertPlaying(null);
        controller.resume();
        idle();

        tapBit(0);
        // Once the screen is off, the same pause leaves the bit playing.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause();
        assertPlaying(0);
    }

    @Test
    public void anOrderThatCannotBeSavedIsReported() throws Exception {
        // Uses the bits list's save file, "assetsBitsList", on tab 3. This list reports its own
        // message, not the IO error text.
        assertEquals("Cannot save the list", toastOfAFailedSave("assetsBitsList", 3, R.id.dragLinearLayout_container_bits));
    }

    @Test
    public void draggingReordersTheBitsAndTheOrderIsKept() throws Exception {
        openBits();
        // The drag swaps the first two rows, and restarting and reopening the tab shows the same
        // swap.
        dragFirstDown(bits());
        assertEquals(Arrays.asList("Slow beat", "March", "Swing"), rows(bits()));
        restart();
        openTab(3);
        assertEquals(Arrays.asList("Slow beat", "March", "Swing"), rows(bits()));
    }
}
