/*
 * Robolectric tests of the game encyclopedia: the games and favourites tabs, search, notes, back
 * navigation, the improvisers tab and the Russian age and experience texts. open starts the app in
 * the section; fragment and list find a tab's child fragment by class, and tap, star and saveNote
 * act through its views, then idle so results show. Database effects are read directly through
 * DataBaseAdapter.sqLiteDatabase, and restartEncyclopedia checks what survives a restart.
 */
package com.d.imptools.encyclopedia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.d.imptools.AppTestBase;
import com.d.imptools.R;
import com.d.imptools.improvisers.Methods;
import com.d.imptools.improvisers.PersonPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EncyclopediaTest extends AppTestBase {

    @Test
    public void gamesTabListsEveryGameOfTheDatabaseByName() {
        open();
        ListView games = list(GamesListFragment.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < games.getAdapter().getCount(); i++)
            names.add(((FavoriteGamesListAdapter) games.getAdapter()).getItem(i).get(DataBaseAdapter.COLUMN_NAME));
        assertEquals(Arrays.asList("Alphabet", "Emotional Rollercoaster", "Expert", "Freeze", "Party Quirks",
                "Questions Only", "Yes-And"), names);
        // texts only covers laid-out rows, so it is compared with the first getChildCount() names
        // of the adapter.
        assertEquals(names.subList(0, games.getChildCount()), texts(games));
    }

    @Test
    public void searchNarrowsTheListAndATapOpensTheFoundGame() {
        SearchView search = open().getSearchView();
        search.setIconified(false);
        // Upper-case "ES" matches "Questions Only" and "Yes-And", so matching ignores case.
        search.setQuery("ES", false);
        // The short wait lets the filtered list be applied before it is read.
        idleFor(100);
        ListView games = list(GamesListFragment.class);
        assertEquals(Arrays.asList("Questions Only", "Yes-And"), texts(games));
        tap(games, "Yes-And");
        assertEquals("Yes-And", text(R.id.textView_game_title));
    }

    @Test
    public void openingAGameShowsItsTextOverTheListAndCountsTheAccess() {
        open();
        ListView games = list(GamesListFragment.class);
        tap(games, "Expert");
        assertEquals("Expert", text(R.id.textView_game_title));
        assertTrue(text(R.id.textView_game_text).startsWith("Players: 2.\nA talk-show host"));
        // The opened game's text takes the space, leaving the list with zero height.
        assertEquals(0, games.getHeight());
        Cursor cursor = DataBaseAdapter.sqLiteDatabase.rawQuery("SELECT countAccess FROM games WHERE name = ?", new String[]{"Expert"});
        cursor.moveToFirst();
        // One open of Expert must leave its countAccess at 1.
        assertEquals(1, cursor.getInt(0));
    }

    @Test
    public void starsOfBothTabsFillTheFavouritesInMarkingOrderAndSurviveARestart() throws Exception {
        open();
        star(list(GamesListFragment.class), "Party Quirks");
        star(list(GamesListFragment.class), "Alphabet");
        assertEquals("Alphabet added to favourites", ShadowToast.getTextOfLatestToast());
        tab(1);
        // Favourites follow marking order: Party Quirks was starred first, although it sorts after
        // Alphabet by name.
        assertEquals(Arrays.asList("Party Quirks", "Alphabet"), texts(list(FavoriteGamesListFragment.class)));

        star(list(FavoriteGamesListFragment.class), "Party Quirks");
        assertEquals(Collections.singletonList("Alphabet"), texts(list(FavoriteGamesListFragment.class)));
        tab(0);
        // Unstarring from the favourites tab must also clear the star in the games tab.
        assertFalse(row(list(GamesListFragment.class), "Party Quirks").findViewById(R.id.imageView_icon_favorite).isSelected());

        restartEncyclopedia();
        assertTrue(row(list(GamesListFragment.class), "Alphabet").findViewById(R.id.imageView_icon_favorite).isSelected());
        assertEquals(Collections.singletonList("Alphabet"), texts(list(FavoriteGamesListFragment.class)));
        // Unstarring after the restart must empty the favourites list too.
        star(list(GamesListFragment.class), "Alphabet");
        assertEquals(Collections.emptyList(), texts(list(FavoriteGamesListFragment.class)));
    }

    @Test
    public void favouriteNumbersGrownPastHalfTheIntRangeAreRenumberedInTheirOrderAtStart() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "improvAll-en.db");
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("improvAll-en.db")) {
            // The database is copied into the files directory and edited before the app starts, so
            // the app opens this copy.
            Files.copy(asset, file.toPath());
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Favourite numbers 5, Integer.MAX_VALUE / 2 and Integer.MAX_VALUE - 1 sort Freeze,
        // Alphabet, Expert.
        for (Object[] mark : new Object[][]{{Integer.MAX_VALUE - 1, "Expert"}, {5, "Freeze"}, {Integer.MAX_VALUE / 2, "Alphabet"}})
            database.execSQL("UPDATE games SET favorite = ? WHERE name = ?", mark);
        database.close();
        open();
        tab(1);
        assertEquals(Arrays.asList("Freeze", "Alphabet", "Expert"), texts(list(FavoriteGamesListFragment.class)));
        List<String> numbers = new ArrayList<>();
        Cursor cursor = DataBaseAdapter.sqLiteDatabase.rawQuery("SELECT name, favorite FROM games WHERE favorite > 0 ORDER BY favorite", null);
        while (cursor.moveToNext()) numbers.add(cursor.getString(0) + " " + cursor.getInt(1));
        // The order is kept while the numbers are rewritten to 1, 2 and 3.
        assertEquals(Arrays.asList("Freeze 1", "Alphabet 2", "Expert 3"), numbers);
    }

    @Test
    public void aNoteSavedInOneTabShowsInTheOtherAndAfterARestart() throws Exception {
        open();
        star(list(GamesListFragment.class), "Freeze");
        tap(list(GamesListFragment.class), "Freeze");
        tab(1);
        // Freeze is open in both tabs before the note is saved in one of them.
        tap(list(FavoriteGamesListFragment.class), "Freeze");
        tab(0);
        saveNote(GamesListFragment.class, "Start with a warm-up");
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        // The note saved in the games tab must show at once in the favourites tab.
        assertEquals("Start with a warm-up", noteOf(FavoriteGamesListFragment.class));

        restartEncyclopedia();
        tap(list(GamesListFragment.class), "Freeze");
        assertEquals("Start with a warm-up", noteOf(GamesListFragment.class));
        tab(1);
        tap(list(FavoriteGamesListFragment.class), "Freeze");
        saveNote(FavoriteGamesListFragment.class, "Two players only");
        assertEquals("Two players only", noteOf(GamesListFragment.class));
    }

    @Test
    public void aNoteOnAnOpenFavouriteIsSavedToItAfterAnotherFavouriteIsUnmarked() {
        open();
        star(list(GamesListFragment.class), "Freeze");
        star(list(GamesListFragment.class), "Expert");
        tab(1);
        // Expert is second in the favourites, after Freeze, when it is opened.
        tap(list(FavoriteGamesListFragment.class), "Expert");
        tab(0);
        // Unmarking Freeze moves Expert to index 0, while Expert stays open in the favourites tab.
        star(list(GamesListFragment.class), "Freeze");
        tab(1);
        saveNote(FavoriteGamesListFragment.class, "Two experts");
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        // The note must land on Expert, which is now at index 0, and not on whatever was at its
        // old index.
        HashMap<String, String> expert = ((FavoriteGamesListFragment) fragment(FavoriteGamesListFragment.class)).favoriteDataBaseList.get(0);
        assertEquals(Arrays.asList("Expert", "Two experts"), Arrays.asList(expert.get("name"), expert.get("note")));
    }

    @Test
    public void backClosesAnOpenedGameThenTheApp() {
        open();
        ListView games = list(GamesListFragment.class);
        tap(games, "Freeze");
        pressBack();
        // After the first back, the list's rows have text again and its height is above zero.
        assertEquals(games.getChildCount(), texts(games).size());
        assertTrue(games.getHeight() > 0);
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoGameOpenedClosesTheAppFromEitherGamesTab() {
        for (int tab = 0; tab < 2; tab++) {
            open();
            tab(tab);
            pressBack();
            assertTrue("tab " + tab, activity.isFinishing());
            // The activity is finished before the next round, so each tab starts from a fresh
            // open.
            finishActivity();
        }
    }

    @Test
    public void improvisersTabListsPersonsAndAPersonPageShowsTheLinkedOnes() {
        open();
        tab(2);
        RecyclerView persons = (RecyclerView) current().getView().findViewById(R.id.RecycleView_persons);
        List<String> cards = texts(persons);
        // Each card yields three texts (name, age, experience), so persons are read at indices 0,
        // 3 and 6.
        assertEquals(Arrays.asList("Anna Vetrova", "Boris Lomov", "Claire Dubois"), Arrays.asList(cards.get(0), cards.get(3), cards.get(6)));
        // The age text uses one of the three Russian plural forms of "year".
        assertTrue(cards.get(1), cards.get(1).matches("Возраст \\d+ (год|года|лет)"));
        assertTrue(cards.get(2), cards.get(2).startsWith("Импровизирует "));

        persons.getChildAt(0).performClick();
        // Opening a page is given a second of idle time to finish.
        idleFor(1000);
        assertTrue(current() instanceof PersonPageFragment);
        assertEquals("Anna on the theatre site", text(R.id.textView_5));
        assertFalse(text(R.id.person_large_text).contains("&"));
        List<String> linked = texts(current().getView().findViewById(R.id.RecycleView_persons));
        assertEquals(Arrays.asList("Boris Lomov", "Claire Dubois"), Arrays.asList(linked.get(0), linked.get(3)));
        // Two linked persons of three texts each give six entries.
        assertEquals(6, linked.size());

        pressBack();
        assertTrue(current() instanceof EncyclopediaSlidingPageFragment);
    }

    @Test
    public void anImproviserCardOpensItsPageAfterThePhoneIsTurned() {
        open();
        tab(2);
        // Recreating the activity stands in for turning the phone; the tab is selected again
        // because the section is rebuilt.
        controller.recreate();
        awaitStartUp();
        tab(2);
        ((RecyclerView) current().getView().findViewById(R.id.RecycleView_persons)).getChildAt(0).performClick();
        idleFor(1000);
        assertTrue(current() instanceof PersonPageFragment);
    }

    @Test
    public void experienceAndAgeTextsFollowTheRussianNumberRules() {
        String[][] cases = {{"10", "меньше месяца"}, {"65", "2 месяца"}, {"215", "7 месяцев"},
                {"910", "~ 2.5 года"}, {"1760", "почти 5 лет"}, {"7685", "чуть больше 21 год"}};
        for (String[] c : cases)
            assertEquals("Импровизирует " + c[1], Methods.calculateExperienceAndText(daysAgo(Integer.parseInt(c[0]))));
        // A date in the future, and a date in another format than dd.MM.yyyy, both give the error
        // text.
        assertEquals("Ошибка!", Methods.calculateExperienceAndText(daysAgo(-3)));
        assertEquals("Ошибка!", Methods.calculateExperienceAndText("2012-09-01"));
        // 22 * 365 + 100 days back gives 22 full years, written with the "года" form.
        assertEquals("Возраст 22 года", Methods.calculateAgeAndText(daysAgo(22 * 365 + 100)));
    }

    private static String daysAgo(int days) {
        // The long constant keeps the product from overflowing int: 7685 days are about 6.6e11 ms,
        // far past 2^31 - 1.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private EncyclopediaSlidingPageFragment open() {
        start();
        openSection(R.id.menu_game_list);
        return (EncyclopediaSlidingPageFragment) current();
    }

    /** As after the app's process was ended: its static sections and loaded database go too. */
    private void restartEncyclopedia() throws Exception {
        // restart() comes from AppTestBase; afterwards the section must be opened again.
        restart();
        openSection(R.id.menu_game_list);
    }

    private Fragment fragment(Class<? extends Fragment> tab) {
        // Searches only the current fragment's child fragments, and throws with the class name
        // when none matches.
        for (Fragment fragment : current().getChildFragmentManager().getFragments())
            if (tab.isInstance(fragment)) return fragment;
        throw new AssertionError(tab.getSimpleName());
    }

    private ListView list(Class<? extends Fragment> tab) {
        return (ListView) fragment(tab).getView().findViewById(R.id.listView_list_games);
    }

    private String noteOf(Class<? extends Fragment> tab) {
        return ((TextView) fragment(tab).getView().findViewById(R.id.editText_note_text)).getText().toString();
    }

    private void saveNote(Class<? extends Fragment> tab, String note) {
        View page = fragment(tab).getView();
        page.findViewById(R.id.button_add_note).performClick();
        ((EditText) page.findViewById(R.id.editText_note_text)).setText(note);
        page.findViewById(R.id.button_save_note).performClick();
        idle();
    }

    private View row(ListView list, String name) {
        // Only laid-out rows are searched, so a name scrolled out of view fails too.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView_simple_text)).getText().toString().equals(name))
                return list.getChildAt(i);
        fail(name + " not shown");
        // Unreachable, because fail throws; it is there so the method compiles.
        return null;
    }

    private void tap(ListView list, String name) {
        View row = row(list, name);
        // The position comes from the row view itself, and the id is passed as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idleFor(1000);
    }

    private void star(ListView list, String name) {
        row(list, name).findViewById(R.id.imageView_icon_favorite).performClick();
        idleFor(100);
    }

    private void tab(int position) {
        ((EncyclopediaSlidingPageFragment) current()).tabLayout.getTabAt(position).select();
        idleFor(1000);
    }

    private String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }
}
