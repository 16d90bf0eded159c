/*
 * Hosts the navigation drawer and swaps the main content area between the app's section fragments.
 * onCreate shows a hello screen, then a background thread loads the notes resource and builds each
 * section fragment, updating the hello screen's loading text between steps. The thread ends on the
 * UI thread: it wires the drawer, opens the last chosen menu item and calls onResume.
 * onNavigationItemSelected records openedFragment and drawerOpenedId, and onResume and
 * handleIntent use them to route an intent's "DO" or "d.fragment" extra to a section. The back key
 * is offered to GlobalAdapter first.
 */
package com.d.imptools;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.d.imptools.about.AboutFragment;
import com.d.imptools.custom.TextPulse;
import com.d.imptools.distributorOfGames.MyShowsFragment;
import com.d.imptools.encyclopedia.DataBaseAdapter;
import com.d.imptools.encyclopedia.EncyclopediaSlidingPageFragment;
import com.d.imptools.music.MusicFragmentSlidingTabs;
import com.d.imptools.news.NewsFragment;
import com.d.imptools.utilities.slidingTabs.UtilitiesSlidingPageFragment;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tracks which section fills the content area; HELLO_SCREEN means start-up has not finished,
     * which onNavigationItemSelected, onResume and onKeyDown each treat specially.
     */
    public enum OpenedFragment {UTILITIES, GAMES_LIST, FAVORITE_GAMES_LIST, SETTINGS, DISTRIBUTOR, HELLO_SCREEN, MUSICS, ABOUT, PERSONS, NEWS};
    public static OpenedFragment openedFragment;
    /**
     * Id of the last chosen drawer item, static so that a recreated activity's start-up thread
     * reopens the same section; the first launch opens utilities.
     */
    public static int drawerOpenedId  = R.id.menu_utilities;
    public DrawerLayout drawer;
    private NavigationView navigationView;
    private static HelloScreenFragment helloScreenFragment;
    private NewsFragment newsFragment;
    /**
     * The section fragments are static and created only when null, so they are built once per
     * process and reused by every later instance of this activity.
     */
    public static UtilitiesSlidingPageFragment utilitiesSlidingPageFragment;
    public static EncyclopediaSlidingPageFragment encyclopediaSlidingPageFragment;
    public static AboutFragment aboutFragment;
    private static DataBaseAdapter dataBaseAdapter;
    public static MyShowsFragment myShowsFragment;
    public static MusicFragmentSlidingTabs musicFragmentSlidingTabs;
    /**
     * setPersistenceEnabled is called only on the first creation because of the null check, so it
     * runs once per process before the instance is used elsewhere.
     */
    private static FirebaseDatabase firebaseDatabase;
    /**
     * Static list, so listeners added stay registered for the process and are notified by every
     * instance's onPause.
     */
    private static ArrayList<ActivityLifeCycleListener> activityLifeCycleListeners = new ArrayList<ActivityLifeCycleListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        BillingHelper.getInstance().billingInit(this);

        System.gc();

        GlobalAdapter.setCurrentActivity(this);

        // A saved state means a recreation, so the application start hook runs only on a fresh
        // launch.
        if (savedInstanceState == null) GlobalAdapter.applicationStart();

        if (firebaseDatabase == null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseDatabase.setPersistenceEnabled(true);
        }

        // Passing null stops the fragment manager from restoring old fragments; the hello screen
        // below is always added fresh instead.
        super.onCreate(null);

        setContentView(R.layout.main_drawer);

        // The bottom banner is loaded only when AdHelper.init reports success.
        if (AdHelper.init(this))
            AdHelper.loadBottomBanner(this, (ViewGroup) findViewById(R.id.banner_container));

        this.drawer = (DrawerLayout) findViewById(R.id.drawer);

        if (helloScreenFragment == null) helloScreenFragment = new HelloScreenFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, helloScreenFragment).commit();

        openedFragment = OpenedFragment.HELLO_SCREEN;

        // The fragments are built off the UI thread so the hello screen can show progress; notes
        // are loaded first because the header text picked at the end reads them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadNotes();
                if (aboutFragment == null) aboutFragment = new AboutFragment();
                helloScreenFragment.setTextLoading(getString(R.string.load_utilities));
                if (utilitiesSlidingPageFragment == null) utilitiesSlidingPageFragment = new UtilitiesSlidingPageFragment();
                helloScreenFragment.setTextLoading(getString(R.string.load_enciclopedia));
                if (dataBaseAdapter == null) dataBaseAdapter = new DataBaseAdapter(GlobalAdapter.currentContext);
                navigationView = (NavigationView) findViewById(R.id.nav_view);
                if (encyclopediaSlidingPageFragment == null) encyclopediaSlidingPageFragment = new EncyclopediaSlidingPageFragment();
                helloScreenFragment.setTextLoading(getString(R.string.load_shows));
                if (myShowsFragment == null) myShowsFragment = new MyShowsFragment();
                helloScreenFragment.setTextLoading(getString(R.string.load_music));
                if (musicFragmentSlidingTabs == null) musicFragmentSlidingTabs = new MusicFragmentSlidingTabs();
                helloScreenFragment.setTextLoading(getString(R.string.load_news));
                if (newsFragment == null) newsFragment = new NewsFragment();

                // Views may only be touched on the UI thread, so the final wiring is posted back
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A turned phone has destroyed this activity by now; the new one's own
                        // start-up thread opens its section.
                        if (getSupportFragmentManager().isDestroyed()) return;
                        navigationView.setNavigationItemSelectedListener(GlobalAdapter.currentContext);
                        navigationView.getMenu().findItem(drawerOpenedId).setChecked(true);
                        // This runs onNavigationItemSelected, which replaces the hello screen and
                        // moves openedFragment off HELLO_SCREEN, so the onResume call below can
                        // process a waiting intent. The next line then shows a random note in the
                        // drawer header.
                        navigationView.getMenu().performIdentifierAction(drawerOpenedId, 0);
                        ((TextPulse)navigationView.getHeaderView(0).findViewById(R.id.drawer_text_pulse)).setText(notes.get(new Random().nextInt(notes.size())));
                        // The launch intent is handled here and not in onCreate, because
                        // navigationView and the fragments only exist at this point. An intent
                        // delivered while starting is newer and is kept instead.
                        if (newIntent == null) newIntent = getIntent();
                        // onResume is called a second time by hand so that this intent (its "DO"
                        // extra, then handleIntent) is acted on once the views are ready.
                        onResume();
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the drawer, clears the back stack and replaces the content with the chosen section.
     * For example, choosing the news item from utilities shows an interstitial, commits
     * newsFragment with an open transition and leaves openedFragment as NEWS and drawerOpenedId as
     * the news id.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        drawer.closeDrawer(GravityCompat.START);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack only enqueues a pop, so the count stays the same during the loop and one
        // pop is queued per entry.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Leaving the hello screen uses a close transition with no interstitial; every other
        // switch shows one first.
        if (openedFragment.equals(OpenedFragment.HELLO_SCREEN)) fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        else {
            AdHelper.showIntersitialBanner();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // An id not listed here commits an empty transaction, leaves openedFragment unchanged, yet
        // still becomes drawerOpenedId.
        switch (id) {
            case R.id.menu_distributor:
                new LogEvent(this).setScreen(this, "DISTRIBUTOR", null);
                fragmentTransaction.replace(R.id.main_fragment, myShowsFragment);
                openedFragment = OpenedFragment.DISTRIBUTOR;
                break;
            case R.id.menu_musics:
                new LogEvent(this).setScreen(this, "MUSICS", null);
                fragmentTransaction.replace(R.id.main_fragment, musicFragmentSlidingTabs);
                openedFragment = OpenedFragment.MUSICS;
                break;
            case R.id.menu_utilities:
                new LogEvent(this).setScreen(this, "UTILITIES", null);
                fragmentTransaction.replace(R.id.main_fragment, utilitiesSlidingPageFragment);
                openedFragment = OpenedFragment.UTILITIES;
                break;
            case R.id.menu_about:
                new LogEvent(this).setScreen(this, "ABOUT", null);
                fragmentTransaction.replace(R.id.main_fragment, aboutFragment);
                openedFragment = OpenedFragment.ABOUT;
                break;
            case R.id.menu_news:
                new LogEvent(this).setScreen(this, "NEWS", null);
                fragmentTransaction.replace(R.id.main_fragment, newsFragment);
                openedFragment = OpenedFragment.NEWS;
                break;
            case R.id.menu_game_list:
                new LogEvent(this).setScreen(this, "ENCYCLOPEDIA", null);
                fragmentTransaction.replace(R.id.main_fragment, encyclopediaSlidingPageFragment);
                openedFragment = OpenedFragment.GAMES_LIST;
                break;
        }

        // Hides any soft keyboard a section left open, using the drawer's window token.
        InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(drawer.getWindowToken(), 0);

        super.onPostResume();

        fragmentTransaction.commit();

        // Saved after the commit so a recreated activity reopens this item.
        drawerOpenedId = item.getItemId();

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as consumed; only other keys go to the superclass.
        boolean res = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When GlobalAdapter does not handle back, a back stack entry is popped if one exists,
            // otherwise the activity finishes.
            if (!GlobalAdapter.backClicked(openedFragment)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() != 0) fragmentManager.popBackStack();
                else {
                    // On the hello screen back is swallowed, so start-up cannot be cut short.
                    if (!openedFragment.equals(OpenedFragment.HELLO_SCREEN)) finish();
                }
            }
        } else {
            res = super.onKeyDown( keyCode, event );
        }

        return res;
    }

    /**
     * Intent waiting to be acted on, set by onNewIntent or the start-up thread and cleared once
     * handled.
     */
    Intent newIntent;

    /**
     * Handles the launch intent or one delivered by onNewIntent. The "DO" extra is read before
     * handleIntent clears newIntent, and the value "app" opens the music section.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Until the start-up thread has left the hello screen the intent waits, because the
        // sections do not exist yet; that thread then calls onResume again.
        try {
            if (newIntent != null && openedFragment != OpenedFragment.HELLO_SCREEN) {
                String action = newIntent.getStringExtra("DO");
                handleIntent();
                newIntent = null;
                // Runs after handleIntent, so an intent carrying both "DO"="app" and a
                // "d.fragment" section ends on the music section.
                if ((action != null) && (action.equals("app"))) {
                    navigationView.getMenu().findItem(R.id.menu_musics).setChecked(true);
                    navigationView.getMenu().performIdentifierAction(R.id.menu_musics, 0);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches the "d.fragment" extra case-insensitively, so "news" and "NEWS" both select news; an
     * unknown or missing value does nothing. Each case checks the menu item, runs its selection
     * and closes the drawer.
     */
    private void handleIntent() {
        if (newIntent != null) {
            try {
                String section = newIntent.getStringExtra("d.fragment");
                // Cleared before navigating, so an exception in the switch cannot make the same
                // intent run again.
                newIntent = null;
                if (section != null){
                    switch (section.toUpperCase()) {
                        case "UTILITIES" :
                            navigationView.getMenu().findItem(R.id.menu_utilities).setChecked(true);
                            navigationView.getMenu().performIdentifierAction(R.id.menu_utilities, 0);
                            drawer.closeDrawer(GravityCompat.START);
                            break;
                        case "NEWS" :
                            // The news section opens only when GlobalAdapter.language is "ru", in
                            // any letter case; otherwise the intent is dropped.
                            if (GlobalAdapter.language.toLowerCase().equals("ru")) {
                                navigationView.getMenu().findItem(R.id.menu_news).setChecked(true);
                                navigationView.getMenu().performIdentifierAction(R.id.menu_news, 0);
                                drawer.closeDrawer(GravityCompat.START);
                            }
                            break;
                        case "MUSICS" :
                            navigationView.getMenu().findItem(R.id.menu_musics).setChecked(true);
                            navigationView.getMenu().performIdentifierAction(R.id.menu_musics, 0);
                            drawer.closeDrawer(GravityCompat.START);
                            break;
                        case "ENCYCLOPEDIA" :
                            navigationView.getMenu().findItem(R.id.menu_game_list).setChecked(true);
                            navigationView.getMenu().performIdentifierAction(R.id.menu_game_list, 0);
                            drawer.closeDrawer(GravityCompat.START);
                            break;
                        case "DISTRIBUTOR" :
                            navigationView.getMenu().findItem(R.id.menu_distributor).setChecked(true);
                            navigationView.getMenu().performIdentifierAction(R.id.menu_distributor, 0);
                            drawer.closeDrawer(GravityCompat.START);
                            break;
                        case "ABOUT" :
                            navigationView.getMenu().findItem(R.id.menu_about).setChecked(true);
                            navigationView.getMenu().performIdentifierAction(R.id.menu_about, 0);
                            drawer.closeDrawer(GravityCompat.START);
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * No duplicate check, so a listener added twice is notified twice per pause.
     */
    public static void addActivityLifeCycleListener(ActivityLifeCycleListener activityLifeCycleListener) {
        activityLifeCycleListeners.add(activityLifeCycleListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners run after the superclass pause, in the order they were added.
        for(ActivityLifeCycleListener activityLifeCycleListener : activityLifeCycleListeners) activityLifeCycleListener.onPauseCalled();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stored here; onResume, which the framework calls after onNewIntent, acts on it once
        // start-up has finished.
        newIntent = intent;
    }

    /**
     * Lines of the raw notes resource, one of which is shown at random in the drawer header.
     */
    private ArrayList<String> notes = new ArrayList<>();
    /**
     * Reads lines until end of file or the first empty line; lines "a", "b", "", "c" give [a, b].
     * A read error keeps the lines read so far.
     */
    private void loadNotes() {
        notes.clear();
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.notes)))) {
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    if ((strLine.length() == 0)) break;
                    notes.add(strLine);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 goes to the billing helper first; when it returns false, the
        // superclass handles the result as it does for every other code.
        if (1001 == requestCode) {
            // Pass on the activity result to the billing helper for handling
            if (!BillingHelper.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("billing", "onActivityResult handled by IABUtil.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
