/*
 * Robolectric tests that drive the show distributor through its views. Each test opens the
 * section, builds shows with createShow, then clicks, types and asserts on visible texts, toasts
 * and dialogs. The helpers find, click and showItem look views up in the current fragment, and
 * click runs idle so posted work settles before the next assertion. restart first waits for the
 * app's threads and reads the serialized "shows" file, so the saved order is checked before the
 * app is started anew and the list is compared again.
 */
package com.d.imptools.distributorOfGames;

import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.d.imptools.AppTestBase;
import com.d.imptools.R;
import com.d.imptools.encyclopedia.DataBaseAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ShowsTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void createdShowsGoOnTopWithTheirStatisticsAndAreKeptAcrossStarts() throws Exception {
        openShows();
        // Accepting an empty show must be refused with a toast while the create screen stays
        // current.
        click(R.id.imageView_icon_add_show);
        click(R.id.imageView_icon_accept);
        assertEquals("Add at least one game", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ShowCreateFragment);

        ((EditText) find(R.id.editText_show_name)).setText("Friday");
        // The returned row is the newly added one, which addGame takes to be the last child of the
        // games container.
        View row = addGame();
        AutoCompleteTextView gameName = (AutoCompleteTextView) row.findViewById(R.id.editText_game_name);
        assertEquals("Game 1", gameName.getHint().toString());
        // The game name field offers completions, and "Freeze" must be among its adapter's items.
        assertTrue(((ArrayAdapter<String>) gameName.getAdapter()).getPosition("Freeze") >= 0);
        gameName.setText("Freeze");
        ((EditText) row.findViewById(R.id.editText_players_name)).setText("anna, BOB");
        Spinner spinner = (Spinner) row.findViewById(R.id.Spinner);
        assertEquals("2", spinner.getSelectedItem().toString());
        spinner.setSelection(3);
        ((EditText) row.findViewById(R.id.editText_note_game)).setText("warm up");
        // This second row is left empty. It is listed as "Game 2" with "everybody plays" and
        // counts as the one mass game in the statistics.
        addGame();
        click(R.id.imageView_icon_accept);
        // Expert at spinner position 3 with no players and no note; it is shown as "plays 3".
        createShow("Saturday", new String[]{"Expert", "3", "", ""});

        // The newer show goes on top, so Saturday comes before Friday although it was created
        // after it.
        assertEquals(Arrays.asList("Saturday", "Friday"), showNames());
        // With no named players, Saturday's statistics hold only the game and place counts and no
        // per-player lines.
        assertEquals(Arrays.asList("Saturday", "1) Expert: ", "plays 3", "1 game in all\n3 places (mass games: 0)\n"), texts(showItem(0)));
        List<String> friday = texts(showItem(1));
        assertEquals(Arrays.asList("Friday", "1) Freeze: ", "Anna, Bob and 1 more player", "warm up", "2) Game 2: ", "everybody plays"),
                friday.subList(0, 6));
        // Freeze's three places plus the mass game give "3 places (mass games: 1)".
        assertTrue(friday.get(6), friday.get(6).startsWith("2 games in all\n3 places (mass games: 1)\n"));
        // Anna and Bob each play Freeze by name and the everybody-plays game, so each is counted
        // in 2 games. contains is used because the order of the per-player lines is not pinned.
        assertTrue(friday.get(6), friday.get(6).contains("\nAnna plays in 2 games\n") && friday.get(6).contains("\nBob plays in 2 games\n"));

        // The saved file must list the shows in displayed order before the app is restarted.
        restart(Arrays.asList("Saturday", "Friday"));
        assertEquals(Arrays.asList("Saturday", "Friday"), showNames());
        // The whole Friday item, statistics included, must read the same after the restart as
        // before it.
        assertEquals(friday, texts(showItem(1)));
    }

    @Test
    public void aShowIsEditedInPlaceAndDeletedAfterConfirming() throws Exception {
        openShows();
        createShow("Friday", new String[]{"Freeze", "2", "Anna", ""});
        createShow("Saturday", new String[]{"Expert", "0", "", ""});

        // Index 1 is Friday, because Saturday, created later, sits on top.
        showItem(1).findViewById(R.id.imageView_icon_edit_show).performClick();
        idle();
        assertEquals("Edit show", ((TextView) find(R.id.textView_create_show_title_text)).getText().toString());
        EditText showName = (EditText) find(R.id.editText_show_name);
        assertEquals("Friday", showName.getText().toString());
        View row = ((ViewGroup) find(R.id.linearLayout_container_games)).getChildAt(0);
        assertEquals("Freeze", ((EditText) row.findViewById(R.id.editText_game_name)).getText().toString());
        // Friday was created with spinner position 2, and the edit screen must restore that
        // selection.
        assertEquals("2", ((Spinner) row.findViewById(R.id.Spinner)).getSelectedItem().toString());
        showName.setText("Friday late");
        ((EditText) row.findViewById(R.id.editText_players_name)).setText("Anna carl");
        click(R.id.imageView_icon_accept);
        // The edited show keeps its place in the list, with only its name replaced.
        assertEquals(Arrays.asList("Saturday", "Friday late"), showNames());
        assertEquals(Arrays.asList("Friday late", "1) Freeze: ", "Anna Carl"), texts(showItem(1)).subList(0, 3));

        showItem(0).findViewById(R.id.imageView_icon_delete_show).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the show \"Saturday\"?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must leave both shows in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Saturday", "Friday late"), showNames());
        showItem(0).findViewById(R.id.imageView_icon_delete_show).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Friday late"), showNames());

        restart(Arrays.asList("Friday late"));
        assertEquals(Arrays.asList("Friday late"), showNames());
    }

    @Test
    public void showsAreReorderedByDraggingTheirHandleInAListThatScrolls() throws Exception {
        openShows();
        // Each new show goes on top, so the list ends as Saturday, Friday, Thursday, Wednesday,
        // Tuesday, Monday.
        for (String name : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"})
            createShow(name, new String[]{"Freeze", "2", "", ""});
        ViewGroup list = (ViewGroup) find(R.id.dragLinearLayout_container_show_names);
        // The list must be taller than its parent, so the drag runs in a list that has to scroll.
        assertTrue(list.getHeight() > ((View) list.getParent()).getHeight());
        dragFirstDown(list, (ViewGroup) list.getRootView());
        // The top item, Saturday, is expected one place lower, below Friday, with the rest
        // unchanged.
        List<String> names = Arrays.asList("Friday", "Saturday", "Thursday", "Wednesday", "Tuesday", "Monday");
        assertEquals(names, showNames());

        restart(names);
        assertEquals(names, showNames());
    }

    @Test
    public void improvisersAreDistributedAcrossTheShowsGames() throws Exception {
        openShows();
        // Only Freeze names a player. Freeze and Alphabet need 2 players each, and Expert at
        // position 0 is an everybody-plays game.
        createShow("Friday", new String[]{"Freeze", "2", "anna", ""}, new String[]{"Alphabet", "2", "", ""},
                new String[]{"Expert", "0", "", ""});
        showItem(0).findViewById(R.id.imageView_icon_distribute).performClick();
        idle();
        assertEquals("Friday", ((TextView) find(R.id.textView_show_name)).getText().toString());
        ViewGroup plates = (ViewGroup) find(R.id.linearLayout_container_games);
        assertEquals(1, plates.getChildCount());
        // The only plate is Anna's, the one named player, with Freeze, the game she is named in,
        // already listed as liked and no disliked game.
        assertEquals(Arrays.asList("Anna", "Liked", "Freeze", "Disliked", ""), texts(plates.getChildAt(0)));

        click(R.id.button_distribute_button);
        // Freeze needs 2 players and there is one plate, so distribution is refused and the
        // improvisers screen stays.
        assertEquals("Not enough improvisers for Freeze: it needs 2 players, there are 1", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof DistributorImprovisersFragment);

        // plateName adds the plate, since only index 0 exists; a new plate's hint numbers it by
        // position.
        EditText bob = plateName(plates, 1);
        assertEquals("Improviser2", bob.getHint().toString());
        bob.setText("bob");
        assertEquals("Bob", bob.getText().toString());
        plateName(plates, 2).setText("carl!");
        assertEquals("Carl", plateName(plates, 2).getText().toString());
        // The "!" is dropped from "carl!" and a toast tells the user that only letters are
        // allowed.
        assertEquals("A name can only contain letters", ShadowToast.getTextOfLatestToast());
        plateName(plates, 3);
        // A fourth plate is added and then removed with its own delete icon, which leaves three
        // plates.
        plates.getChildAt(3).findViewById(R.id.imageView_icon_delete_show).performClick();
        assertEquals(3, plates.getChildCount());
        // Bob dislikes the first listed game and Carl likes the second; the next asserts show
        // these are Freeze and Alphabet.
        chooseGame(plates.getChildAt(1), R.id.button_choose_not_favorite_games, 0);
        chooseGame(plates.getChildAt(2), R.id.button_choose_favorite_games, 1);
        assertEquals("Freeze", ((TextView) plates.getChildAt(1).findViewById(R.id.textView_improviser_not_favorites)).getText().toString());
        assertEquals("Alphabet", ((TextView) plates.getChildAt(2).findViewById(R.id.textView_improviser_favorites)).getText().toString());

        click(R.id.button_distribute_button);
        assertTrue(current() instanceof DistributorImprovisersPreviewFragment);
        // Three improvisers cover 2 + 2 places and the mass game, so distribution now opens the
        // preview.
        List<String> games = checkPreview();
        click(R.id.button_redistribute);
        // A redistribution is checked by the same rules, and its rows are what the saved show must
        // show.
        games = checkPreview();

        click(R.id.imageView_icon_accept);
        assertTrue(current() instanceof MyShowsFragment);
        // Rows 1 and 3 of the preview hold the players of Freeze and Alphabet; Expert still reads
        // "everybody plays".
        assertEquals(Arrays.asList("1) Freeze: ", games.get(1), "2) Alphabet: ", games.get(3), "3) Expert: ", "everybody plays"),
                texts(showItem(0)).subList(1, 7));
    }

    @Test
    public void aShowOfEveryBundledGameCountsAndColoursTheGamesItsImproviserLikes() throws Exception {
        for (String language : new String[]{"en", "fr", "ru"}) {
            // restart() brings the app up again under the new locale qualifier, so each language's
            // bundled games are used.
            RuntimeEnvironment.setQualifiers(language);
            restart();
            openSection(R.id.menu_distributor);
            List<String[]> games = new ArrayList<>();
            // Every bundled game at spinner position 1 names Anna, so she must play all of them.
            for (String game : DataBaseAdapter.gameNames) games.add(new String[]{game, "1", "Anna", ""});
            createShow("Friday", games.toArray(new String[0][]));
            showItem(0).findViewById(R.id.imageView_icon_distribute).performClick();
            idle();
            click(R.id.button_distribute_button);

            String statistics = ((TextView) find(R.id.textView_statistics)).getText().toString().split("\n")[0];
            // The first statistics line must be the plural resource for Anna playing games.size()
            // games in the current language.
            assertEquals(activity.getResources().getQuantityString(R.plurals.improviser_play_in_n_games, games.size(), games.size(), "Anna"), statistics);
            ViewGroup rows = (ViewGroup) find(R.id.linearLayout_improvisers_container_games);
            for (int i = 0; i < games.size(); i++)
                assertTrue(games.get(i)[0], colouredIn(rows.getChildAt(i), "Anna", activity.getResources().getColor(R.color.colorGotFavoriteGame)));
        }
    }

    @Test
    public void uncheckingALikedGameKeepsTheOneWhoseNameHoldsIt() {
        openShows();
        // "Bus stop" contains "Bus", so this checks that the two liked games are told apart by
        // whole name.
        createShow("Friday", new String[]{"Bus", "1", "Anna", ""}, new String[]{"Bus stop", "1", "", ""});
        showItem(0).findViewById(R.id.imageView_icon_distribute).performClick();
        idle();
        View plate = ((ViewGroup) find(R.id.linearLayout_container_games)).getChildAt(0);
        chooseGame(plate, R.id.button_choose_favorite_games, 1);
        // Index 1 ticks "Bus stop"; index 0 then unticks "Bus", which Anna liked from being named
        // in it. "Bus stop" must remain.
        chooseGame(plate, R.id.button_choose_favorite_games, 0);
        assertEquals("Bus stop", ((TextView) plate.findViewById(R.id.textView_improviser_favorites)).getText().toString());
    }

    @Test
    public void platesOfOneNameCountOnceAgainstTheLargestGame() {
        openShows();
        // No players are named, so no plate exists until plateName adds plates 0 and 1.
        createShow("Friday", new String[]{"Freeze", "2", "", ""});
        showItem(0).findViewById(R.id.imageView_icon_distribute).performClick();
        idle();
        ViewGroup plates = (ViewGroup) find(R.id.linearLayout_container_games);
        plateName(plates, 0);
        plateName(plates, 1);
        plates.getChildAt(0).findViewById(R.id.imageView_icon_delete_show).performClick();
        // After plate 0 is deleted, the remaining plate keeps its "Improviser2" hint.
        assertEquals("Improviser2", plateName(plates, 1).getHint().toString());
        click(R.id.button_distribute_button);
        // One plate against Freeze's 2 places gives the not-enough-improvisers toast.
        assertEquals("Not enough improvisers for Freeze: it needs 2 players, there are 1", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof DistributorImprovisersFragment);
    }

    @Test
    public void showsThatCannotBeSavedAreReported() throws Exception {
        // A directory is created where the shows file goes, before the app starts, so saving to
        // that path cannot succeed.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "shows").mkdirs();
        openShows();
        // The save runs on an app thread; waiting for it and then idling lets its toast be posted
        // before the check.
        awaitAppThreads();
        idle();
        assertEquals("Input/output error", ShadowToast.getTextOfLatestToast());
    }

    /** Checks the preview's three lists and returns the "game: players" rows' texts. */
    private List<String> checkPreview() {
        // Rows alternate between a game title and its players text, so three games give six
        // entries.
        List<String> games = texts(find(R.id.linearLayout_improvisers_container_games));
        assertEquals(6, games.size());
        assertEquals(Arrays.asList("1) Freeze: ", "2) Alphabet: ", "3) Expert: "), Arrays.asList(games.get(0), games.get(2), games.get(4)));
        assertEquals(2, games.get(1).split(", ").length);
        assertEquals(2, games.get(3).split(", ").length);
        // Expert is everybody-plays, so all three improvisers appear; Freeze and Alphabet take two
        // each.
        assertEquals(3, games.get(5).split(", ").length);
        // Anna likes Freeze: she plays it, shown in the liked colour.
        assertTrue(games.get(1), games.get(1).contains("Anna"));
        int liked = activity.getResources().getColor(R.color.colorGotFavoriteGame);
        assertTrue(colouredIn(((ViewGroup) find(R.id.linearLayout_improvisers_container_games)).getChildAt(0), "Anna", liked));

        List<String> improvisers = texts(find(R.id.linearLayout_games_container_games));
        assertEquals(Arrays.asList("Anna: ", "Bob: ", "Carl: "), Arrays.asList(improvisers.get(0), improvisers.get(2), improvisers.get(4)));
        assertTrue(colouredIn(((ViewGroup) find(R.id.linearLayout_games_container_games)).getChildAt(0), "Freeze", liked));

        // Three per-improviser lines plus one timing line.
        String[] statistics = ((TextView) find(R.id.textView_statistics)).getText().toString().split("\n");
        assertEquals(4, statistics.length);
        int places = 0;
        for (int i = 0; i < 3; i++) {
            String name = improvisers.get(2 * i).replace(": ", "");
            int count = improvisers.get(2 * i + 1).split(", ").length;
            assertEquals(name + " plays in " + count + " games", statistics[i]);
            places += count;
        }
        // The per-improviser counts must add up to the game places: 2 + 2 + 3 = 7.
        assertEquals(7, places);
        // Only the format of the timing line is checked, since its value varies from run to run.
        assertTrue(statistics[3], statistics[3].matches("Distributed in \\d+\\.\\d\\d s"));
        return games;
    }

    /**
     * Tells whether a row's players text colours word with colour. Only the first occurrence of
     * word is tested, and a span must start exactly there.
     */
    private static boolean colouredIn(View row, String word, int colour) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.textView_players_name)).getText();
        int start = text.toString().indexOf(word);
        for (ForegroundColorSpan span : text.getSpans(start, start + word.length(), ForegroundColorSpan.class))
            if ((span.getForegroundColor() & 0xFFFFFF) == (colour & 0xFFFFFF) && text.getSpanStart(span) == start) return true;
        return false;
    }

    /** Opens a plate's liked or disliked games dialog, ticks one game and closes it with Ok. */
    private void chooseGame(View plate, int button, int game) {
        plate.findViewById(button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The game index serves as both position and id, and the row must be a laid-out child of
        // the dialog's list.
        list.performItemClick(list.getChildAt(game), game, game);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds a plate when there is none at index, and returns its name field. */
    private EditText plateName(ViewGroup plates, int index) {
        // Only one plate is added per call, so index may be at most one past the current last
        // plate.
        if (plates.getChildCount() <= index) click(R.id.textView_add_game);
        return (EditText) plates.getChildAt(index).findViewById(R.id.editText_improviser_name);
    }

    private void openShows() {
        start();
        openSection(R.id.menu_distributor);
    }

    /** Creates a show from the list; each game is {name, spinner position, players, note}. */
    private void createShow(String name, String[]... games) {
        click(R.id.imageView_icon_add_show);
        ((EditText) find(R.id.editText_show_name)).setText(name);
        for (String[] game : games) {
            View row = addGame();
            ((EditText) row.findViewById(R.id.editText_game_name)).setText(game[0]);
            ((EditText) row.findViewById(R.id.editText_players_name)).setText(game[2]);
            ((Spinner) row.findViewById(R.id.Spinner)).setSelection(Integer.parseInt(game[1]));
            ((EditText) row.findViewById(R.id.editText_note_game)).setText(game[3]);
        }
        // Accepting returns to the shows list, where the new show is expected on top.
        click(R.id.imageView_icon_accept);
    }

    private View addGame() {
        click(R.id.textView_add_game);
        ViewGroup rows = (ViewGroup) find(R.id.linearLayout_container_games);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** Waits for the app's saving threads, then starts the app anew as after a process restart. */
    private void restart(List<String> names) throws Exception {
        awaitAppThreads();
        // savedNames returns null on any read failure, so a missing or unreadable file fails this
        // assertion instead of throwing.
        assertEquals(names, savedNames(new File(activity.getFilesDir(), "shows")));
        restart();
        openSection(R.id.menu_distributor);
    }

    @SuppressWarnings("unchecked")
    private static List<String> savedNames(File file) {
        List<String> names = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The file holds one list of maps per show, and the first map of each carries the
            // show's name under SHOW_NAME.
            for (ArrayList<HashMap<String, String>> show : (ArrayList<ArrayList<HashMap<String, String>>>) in.readObject())
                names.add(show.get(0).get("SHOW_NAME"));
        } catch (Exception e) {
            return null;
        }
        return names;
    }

    private List<String> showNames() {
        List<String> names = new ArrayList<>();
        ViewGroup list = (ViewGroup) find(R.id.dragLinearLayout_container_show_names);
        // Names are collected in child order, which is the on-screen order from top to bottom.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_name_show)).getText().toString());
        return names;
    }

    private View showItem(int index) {
        return ((ViewGroup) find(R.id.dragLinearLayout_container_show_names)).getChildAt(index);
    }

    private View find(int id) {
        View view = current().getView().findViewById(id);
        // Failing with the resource entry name makes a missing view clear, instead of a later
        // NullPointerException.
        if (view == null) fail("no view " + activity.getResources().getResourceEntryName(id));
        return view;
    }

    private void click(int id) {
        find(id).performClick();
        // Idling after the click lets posted UI work, such as fragment changes and toasts, finish
        // before the caller asserts.
        idle();
    }
}
