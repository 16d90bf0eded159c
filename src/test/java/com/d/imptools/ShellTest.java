/*
 * Checks the app shell through AppTestBase: each test starts MainActivity, drives it through the
 * drawer, the Back key, launch extras, notification intents or files saved before start, and then
 * checks which fragment is in the main container or what it shows. Most tests use the base class's
 * start(), which waits for the start-up thread. Tests that start twice call finishActivity() in
 * between, so each start has its own controller. The last two start tests use
 * startWithoutIdling(), so their step runs before the start-up thread has finished.
 */
package com.d.imptools;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.d.imptools.about.AboutFragment;
import com.d.imptools.distributorOfGames.MyShowsFragment;
import com.d.imptools.encyclopedia.EncyclopediaSlidingPageFragment;
import com.d.imptools.music.MusicFragmentSlidingTabs;
import com.d.imptools.news.NewsFragment;
import com.d.imptools.utilities.slidingTabs.UtilitiesSlidingPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShellTest extends AppTestBase {

    @Test
    public void startLandsOnUtilitiesWithItsFourTabsAndATipInTheDrawer() throws Exception {
        start();
        assertTrue(current() instanceof UtilitiesSlidingPageFragment);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.TabLayout_tabs);
        assertEquals(4, tabs.getTabCount());
        // A start with no extras shows the utilities section with its first tab, the randomizer,
        // selected.
        assertEquals("Randomizer", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        String tip = ((TextView) activity.findViewById(R.id.drawer_text_pulse)).getText().toString();
        // The drawer tip must match one whole line of the raw notes resource. The file is split on
        // "\n" only, so a file saved with "\r\n" endings would leave "\r" on every line but the
        // last.
        List<String> notes = Arrays.asList(new String(readRaw(R.raw.notes), "UTF-8").split("\n"));
        assertTrue(tip, notes.contains(tip));
    }

    @Test
    public void eachDrawerItemOpensItsSection() {
        start();
        // The arrays are parallel: items[i] must open sections[i]. Utilities is last, so the loop
        // reaches it from another section rather than from the start screen.
        int[] items = {R.id.menu_game_list, R.id.menu_distributor, R.id.menu_musics, R.id.menu_news, R.id.menu_about, R.id.menu_utilities};
        Class<?>[] sections = {EncyclopediaSlidingPageFragment.class, MyShowsFragment.class, MusicFragmentSlidingTabs.class,
                NewsFragment.class, AboutFragment.class, UtilitiesSlidingPageFragment.class};
        for (int i = 0; i < items.length; i++) {
            openSection(items[i]);
            assertEquals(sections[i], current().getClass());
        }
    }

    @Test
    public void aboutShowsTheVersionAndItsIconOpensTheDrawer() {
        start();
        openSection(R.id.menu_about);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textView_about_version)).getText().toString());
        // Collects every drawer state change reported after the click.
        final List<Integer> drawerStates = new java.util.ArrayList<>();
        ((DrawerLayout) activity.findViewById(R.id.drawer)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        activity.findViewById(R.id.imageView_icon_drawer).performClick();
        // No idle() follows the click, so the drawer has only begun to open and exactly one state,
        // settling, has been reported.
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), drawerStates);
    }

    @Test
    public void backReturnsFromASubScreenThenClosesTheApp() {
        start();
        openSection(R.id.menu_distributor);
        // The add-show icon replaces MyShowsFragment with another screen, and idle() lets that
        // change run.
        activity.findViewById(R.id.imageView_icon_add_show).performClick();
        idle();
        assertFalse(current() instanceof MyShowsFragment);
        // The first Back returns to the list and the activity stays. The second Back at section
        // level finishes the activity.
        pressBack();
        assertTrue(current() instanceof MyShowsFragment);
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchExtrasOpenTheirSections() {
        // The names are passed in mixed case as written, and each must open the section at the
        // same index.
        String[] names = {"encyclopedia", "DISTRIBUTOR", "Musics", "ABOUT", "UTILITIES"};
        Class<?>[] sections = {EncyclopediaSlidingPageFragment.class, MyShowsFragment.class, MusicFragmentSlidingTabs.class,
                AboutFragment.class, UtilitiesSlidingPageFragment.class};
        for (int i = 0; i < names.length; i++) {
            start(launch("d.fragment", names[i]));
            // The extra is the assertion message, so a failure names the extra that broke.
            assertEquals(names[i], sections[i], current().getClass());
            // Closes this activity before the next start builds a new one.
            finishActivity();
        }
    }

    @Test
    public void newsExtraOpensNewsOnlyInRussian() {
        start(launch("d.fragment", "NEWS"));
        // Without a Russian locale the NEWS extra is not used, and the app lands on utilities.
        assertTrue(current() instanceof UtilitiesSlidingPageFragment);
    }

    @Test
    @Config(qualifiers = "ru")
    public void newsExtraOpensNewsInRussian() {
        start(launch("d.fragment", "NEWS"));
        assertTrue(current() instanceof NewsFragment);
    }

    @Test
    public void notificationReopensTheAppOnMusic() {
        start();
        // As the system delivers an intent to a singleTop activity on top: pause, new intent, resume.
        controller.pause().newIntent(launch("DO", "app")).resume();
        idle();
        assertTrue(current() instanceof MusicFragmentSlidingTabs);
    }

    @Test
    public void notificationLaunchesTheClosedAppOnMusic() {
        // The same extra sent to a new start opens music directly.
        start(launch("DO", "app"));
        assertTrue(current() instanceof MusicFragmentSlidingTabs);
    }

    @Test
    public void damagedSavedListsAreReportedAndTheAppStillStarts() throws Exception {
        // Writes the text "damaged" into the four saved list files before start, so every load
        // reads bytes that are not a valid saved list.
        for (String file : new String[]{"shows", "assetsBitsList", "assetsSoundsList", "times"})
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), file).toPath(), "damaged".getBytes("UTF-8"));
        start();
        assertTrue(current() instanceof UtilitiesSlidingPageFragment);
        // Both error toasts must have been shown, and the app must still have landed on utilities.
        assertTrue(ShadowToast.showedToast("Input/output error"));
        assertTrue(ShadowToast.showedToast("Cannot read the saved list"));
    }

    @Test
    public void aPhoneTurnedBeforeTheSectionsAreBuiltLandsOnUtilities() {
        // Recreates the activity while the start-up thread's last step is still waiting on the
        // main looper. awaitStartUp() then reads the recreated activity from the controller.
        startWithoutIdling().recreate();
        awaitStartUp();
        assertTrue(current() instanceof UtilitiesSlidingPageFragment);
    }

    @Test
    public void anIntentDeliveredBeforeTheSectionsAreBuiltOpensItsSection() {
        // The new intent arrives before the sections exist, and the app must still open its
        // section once they do.
        startWithoutIdling().pause().newIntent(launch("d.fragment", "ABOUT")).resume();
        awaitStartUp();
        assertTrue(current() instanceof AboutFragment);
    }

    /** A start whose main looper has not run yet, so the start-up thread's last step waits for what the test does next. */
    private ActivityController<MainActivity> startWithoutIdling() {
        // Goes through the lifecycle by hand instead of setup() and does not idle. It assigns the
        // field so that awaitStartUp() and finishActivity() work on this controller.
        return controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
    }

    @Test
    public void bannerShowsUntilTheNoAdsPurchaseIsOwned() {
        start();
        // Without the purchase the banner container holds one child, the ad.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        finishActivity();

        // Marks the no-ads item as owned. The base class clears this before every test.
        IabHelper.setOwnedForTest(BillingHelper.SKU_DISABLE_ADS);
        start();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    private Intent launch(String extra, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
    }

    private byte[] readRaw(int id) throws Exception {
        java.io.InputStream in = activity.getResources().openRawResource(id);
        // Sizes the buffer from available() and fills it with a single read.
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        return bytes;
    }
}
