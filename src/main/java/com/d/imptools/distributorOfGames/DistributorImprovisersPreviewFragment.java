/*
 * Shows a preview of how games are distributed among improvisers, and lets the user redistribute,
 * go back or accept the result. setData must supply the improviser map and the saved game list
 * before the view is created, because onCreateView runs Distributor on them at once.
 * refreshInterfaceData then builds three sections the user can drag into a new order: each game
 * with its assigned players, each improviser with their assigned games, and per-improviser game
 * counts with a value from Distributor.getLastDeltaTime. Each name is colored by whether the game
 * is among that improviser's favorite or not-favorite games. Accepting writes the assigned players
 * back into the shared saved game maps and clears the back stack.
 */
package com.d.imptools.distributorOfGames;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.d.imptools.distributorOfGames.tools.Distributor;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.d.imptools.GlobalAdapter.currentContext;

public class DistributorImprovisersPreviewFragment extends Fragment {

    /**
     * Keyed by improviser name. Each inner map holds IMPROVISER_NAME and two ", "-separated lists,
     * IMPROVISER_FAVORITE_GAMES and IMPROVISER_NOT_FAVORITE_GAMES, which the coloring code splits
     * and matches against.
     */
    private HashMap<String, HashMap<String, String>> improvisers = new HashMap<>();
    /**
     * One map per game from Distributor.distribute, with GAME_NAME and a ", "-separated
     * PLAYERS_NAME list of the assigned improvisers.
     */
    private ArrayList<HashMap<String, String>> distributedGames = new ArrayList<>();
    /**
     * Reuses the same keys in the other direction: GAME_NAME holds an improviser's name and
     * PLAYERS_NAME holds the ", "-separated games given to that improviser.
     */
    private ArrayList<HashMap<String, String>> distributedImprovisers = new ArrayList<>();
    private ArrayList<String> gameNames = new ArrayList<>();
    /**
     * Set by setData and changed in place by the accept button, so the caller that passed the list
     * sees the assigned players.
     */
    private ArrayList<HashMap<String, String>> savedGames;
    ScrollView scrollView;
    private View rootView;
    private DistributorImprovisersFragment backFragment;

    /**
     * Call this before the fragment's view is created, or savedGames is still null when
     * onCreateView distributes.
     */
    public void setData(HashMap<String, HashMap<String, String>> improvisers,
                        ArrayList<HashMap<String, String>> savedGames) {

        this.improvisers = improvisers;
        this.savedGames = savedGames;
    }

    public void setBackFragment(DistributorImprovisersFragment fragment) {

        backFragment = fragment;

    }

    /**
     * On an exception a long toast is shown, and any list not yet reassigned keeps its previous
     * contents (empty on the first run), so the preview shows stale or no rows instead of
     * crashing.
     */
    public void distribute() {
        try {

            distributedGames = Distributor.distribute(improvisers, savedGames);
            distributedImprovisers = Distributor.getDistributedImprovisers();

        } catch (Exception e) {
            Toast.makeText(currentContext, R.string.error_by_distribute, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        distribute();

        rootView = inflater.inflate(R.layout.distribute_improvisers_preview, null);


        //Параметры для комплекта элементов.
        scrollView = rootView.findViewById(R.id.scrollView_game_or_improvisers_text);

        DragLinearLayout dragLinearLayout = rootView.findViewById(R.id.dragLinearLayout_container_show_names);
        // Links the drag layout to the scroll view that contains it, which the library uses while
        // a section is being dragged.
        dragLinearLayout.setContainerScrollView(scrollView);
        // Each setViewDraggable call makes one section movable by the user through its handle
        // icon.
        dragLinearLayout.setViewDraggable(
                rootView.findViewById(R.id.relativeLayoutContainer_games_list),
                rootView.findViewById(R.id.imageView_improvisers_icon_drag));

        //Параметры для комплекта элементов.
        dragLinearLayout.setViewDraggable(
                rootView.findViewById(R.id.relativeLayoutContainer_improvisers_list),
                rootView.findViewById(R.id.imageView_games_icon_drag));

        //Параметры для комплекта элементов.
        dragLinearLayout.setViewDraggable(
                rootView.findViewById(R.id.relativeLayoutContainer_statistics),
                rootView.findViewById(R.id.imageView_statistic_icon_drag));


        // Must run after inflation, since it looks up every view through rootView.
        refreshInterfaceData();

        return rootView;
    }

    /**
     * Rebuilds the preview from the current distribution fields. It removes old rows before adding
     * new ones, so it can run again after a redistribute, and each call sets the click listeners
     * anew, replacing the earlier ones.
     */
    private void refreshInterfaceData() {


        Button refreshButton = rootView.findViewById(R.id.button_redistribute);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Distributes first so that the rebuild below reads the new lists.
                distribute();
                refreshInterfaceData();
            }
        });


        //Нажатие на кнопку возврата.
        ImageView backIcon = rootView.findViewById(R.id.imageView_icon_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only the top entry, returning to the previous screen without touching
                // savedGames.
                currentContext.getSupportFragmentManager().popBackStack();
                //Скрываем программную клавиатуру
                InputMethodManager imm = (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        ImageView iconAccept = rootView.findViewById(R.id.imageView_icon_accept);
        iconAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies each assigned player list into the matching saved game, which is the last
                // entry with the same GAME_NAME whose PLAYER_COUNT is one digit from 1 to 9.
                // Counts such as "0" or "10" never match, and games with no match are skipped.
                for (HashMap<String, String> hash : distributedGames) {

                    int index = -1;
                    for (int i = 0; i < savedGames.size(); i++) {

                        if ((savedGames.get(i).get("GAME_NAME").equals(hash.get("GAME_NAME"))) && (savedGames.get(i).get("PLAYER_COUNT").matches("[1-9]"))) {
                            index = i;
                        }
                    }
                    if (index != -1)
                        savedGames.get(index).put("PLAYERS_NAME", hash.get("PLAYERS_NAME"));

                }


                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack only schedules a pop, so the count does not drop during the loop;
                // one pop is queued per entry, which clears the whole stack.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }

                //Скрываем программную клавиатуру
                InputMethodManager imm = (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });

        LinearLayout linearLayoutImprovisersInGames = rootView.findViewById(R.id.linearLayout_improvisers_container_games);
        // Cleared first so a redistribute replaces the rows instead of appending to them.
        linearLayoutImprovisersInGames.removeAllViews();

        // getColor returns ARGB. For an opaque color, toHexString gives eight digits and
        // substring(2) drops the alpha pair, e.g. 0xFF112233 gives "ff112233" and then "112233",
        // the form the font tag needs.
        String colorFavoriteAccept = Integer.toHexString(ContextCompat.getColor(currentContext, R.color.colorGotFavoriteGame)).substring(2);
        String colorNotFavoriteAccept = Integer.toHexString(ContextCompat.getColor(currentContext, R.color.colorGotNotFavoriteGame)).substring(2);

        int gameNumber = 0;
        for (HashMap<String, String> game : distributedGames) {
            LinearLayout simpleGameItem = (LinearLayout) currentContext.getLayoutInflater()
                    .inflate(R.layout.simple_games_or_improvisers_item_inside_distribute_preview, null);

            // Rows are numbered from 1 by the pre-increment of gameNumber in the line below.
            String colorGameName = Integer.toHexString(ContextCompat.getColor(currentContext, R.color.colorTextGame)).substring(2);

            ((TextView) simpleGameItem.findViewById(R.id.textView_game_name)).setText(Html.fromHtml((++gameNumber) + ") " + "<font color=\"#" + colorGameName + "\">" + game.get("GAME_NAME") + "</font>" + ": "));

            String playerNamesWithColors = game.get("PLAYERS_NAME");

            // Checks every improviser, not only the assigned ones; a name that is not in this
            // game's list finds no match.
            for (String name : improvisers.keySet()) {

                String[] favoriteArray = improvisers.get(name).get("IMPROVISER_FAVORITE_GAMES").split(", ");
                String[] notFavoriteArray = improvisers.get(name).get("IMPROVISER_NOT_FAVORITE_GAMES").split(", ");

                // The lookarounds match a name only as a whole list entry, so Ann in "Anna, Ann"
                // matches only the second entry. Pattern.quote and quoteReplacement keep regex and
                // $ characters in names literal. Once a name is wrapped it follows ">" instead of
                // ", ", so it cannot match again, and the favorite color wins when a game is in
                // both lists.
                for (String favoriteGame : favoriteArray) {
                    if (game.get("GAME_NAME").equals(favoriteGame))
                        playerNamesWithColors = playerNamesWithColors.replaceFirst("(?<=^|, )" + Pattern.quote(improvisers.get(name).get("IMPROVISER_NAME")) + "(?=, |$)", Matcher.quoteReplacement("<font color=\"#" + colorFavoriteAccept + "\">" + improvisers.get(name).get("IMPROVISER_NAME") + "</font>"));

                }
                for (String notFavoriteGame : notFavoriteArray) {
                    if (game.get("GAME_NAME").equals(notFavoriteGame))
                        playerNamesWithColors = playerNamesWithColors.replaceFirst("(?<=^|, )" + Pattern.quote(improvisers.get(name).get("IMPROVISER_NAME")) + "(?=, |$)", Matcher.quoteReplacement("<font color=\"#" + colorNotFavoriteAccept + "\">" + improvisers.get(name).get("IMPROVISER_NAME") + "</font>"));

                }
            }


            ((TextView) simpleGameItem.findViewById(R.id.textView_players_name)).setText(Html.fromHtml(playerNamesWithColors));

            linearLayoutImprovisersInGames.addView(simpleGameItem);
        }


        LinearLayout linearLayoutGamesInImprovisers = rootView.findViewById(R.id.linearLayout_games_container_games);
        linearLayoutGamesInImprovisers.removeAllViews();

        // Reuses the same row layout; here the heading is the improviser and the list holds that
        // improviser's games.
        for (HashMap<String, String> improviser : distributedImprovisers) {
            LinearLayout simpleGameItem = (LinearLayout) currentContext.getLayoutInflater()
                    .inflate(R.layout.simple_games_or_improvisers_item_inside_distribute_preview, null);

            String colorGameName = Integer.toHexString(ContextCompat.getColor(currentContext, R.color.colorTextGame)).substring(2);

            ((TextView) simpleGameItem.findViewById(R.id.textView_game_name)).setText(Html.fromHtml("<font color=\"#" + colorGameName + "\">" + improviser.get("GAME_NAME") + "</font>" + ": "));

            String gameNamesWithColors = improviser.get("PLAYERS_NAME");

            // The improviser's name is stored under GAME_NAME. It must be a key of improvisers, or
            // the lookups below throw a NullPointerException.
            String improviserName = improviser.get("GAME_NAME");


            String[] favoriteArray = improvisers.get(improviserName).get("IMPROVISER_FAVORITE_GAMES").split(", ");
            String[] notFavoriteArray = improvisers.get(improviserName).get("IMPROVISER_NOT_FAVORITE_GAMES").split(", ");

            for (String favoriteGame : favoriteArray) {
                // Skips the empty entry that split returns for an empty list, since an empty
                // quoted pattern would insert an empty font tag.
                if (favoriteGame.length() > 0)
                    gameNamesWithColors = gameNamesWithColors.replaceFirst("(?<=^|, )" + Pattern.quote(favoriteGame) + "(?=, |$)", Matcher.quoteReplacement("<font color=\"#" + colorFavoriteAccept + "\">" + favoriteGame + "</font>"));

            }
            for (String notFavoriteGame : notFavoriteArray) {
                if (notFavoriteGame.length() > 0)
                    gameNamesWithColors = gameNamesWithColors.replaceFirst("(?<=^|, )" + Pattern.quote(notFavoriteGame) + "(?=, |$)", Matcher.quoteReplacement("<font color=\"#" + colorNotFavoriteAccept + "\">" + notFavoriteGame + "</font>"));

            }


            ((TextView) simpleGameItem.findViewById(R.id.textView_players_name)).setText(
                    Html.fromHtml(gameNamesWithColors));


            linearLayoutGamesInImprovisers.addView(simpleGameItem);

        }


        TextView statistics = rootView.findViewById(R.id.textView_statistics);

        String statisticsText = "";

        for (HashMap<String, String> hash : distributedImprovisers) {

            // split(", ") on an empty string yields one empty element, so an improviser with no
            // games is counted as 0 here, not 1.
            int countOfGames = hash.get("PLAYERS_NAME").isEmpty() ? 0 : hash.get("PLAYERS_NAME").split(", ").length;
            // countOfGames selects the plural form and fills the number, and the improviser's name
            // is the second format argument.
            statisticsText += String.format(getResources().getQuantityString(R.plurals.improviser_play_in_n_games, countOfGames), countOfGames, hash.get("GAME_NAME")) + "\n";

        }
        // The Distributor value is multiplied by 0.001 before formatting, so 1500 is shown as 1.5.
        statisticsText += String.format(getString(R.string.on_distribute_required), Distributor.getLastDeltaTime() * 0.001);

        statistics.setText(statisticsText);


    }
}
