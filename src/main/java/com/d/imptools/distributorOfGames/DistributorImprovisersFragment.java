/*
 * Lets the user build an editable, drag-reorderable list of improviser plates for one show, then
 * hands the result to a preview screen. setData must run before the view is created. It stores the
 * show's games and the improviser map, derives the game name list and the largest player count,
 * and builds the map from each game's player names when none is given. onCreateView turns the map
 * into plates in saved order, and each plate keeps its name and two game lists in its own views.
 * On distribute, the plates are read back in on-screen order into the same map, which is checked
 * against the largest game before the preview fragment replaces this one.
 */
package com.d.imptools.distributorOfGames;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This fragment allows to you set players and this games and creates the distribution of players across games
 *
 * setData() - you can set HashMap for show. HashAMap IMPROVISER_NAME is improviser's name in show. HashMap IMPROVISER_FAVORITE_GAMES
 * is improviser's favorite games names. HashMap IMPROVISER_NOT_FAVORITE_GAMES is impropviser's not only neglected but also feared games.
 * HashMap IMPROVISER_COUNT_IN_LIST This is where he located in the list.
 */
public class DistributorImprovisersFragment extends Fragment {
    /**
     * Keys of each improviser's inner map. The code below writes and reads the same text as
     * literals, so a changed value must also change there.
     */
    public final static String IMPROVISER_NAME = "IMPROVISER_NAME";
    public final static String IMPROVISER_FAVORITE_GAMES = "IMPROVISER_FAVORITE_GAMES";
    public final static String IMPROVISER_NOT_FAVORITE_GAMES = "IMPROVISER_NOT_FAVORITE_GAMES";
    public final static String IMPROVISER_COUNT_IN_LIST = "IMPROVISER_COUNT_IN_LIST";
    private DragLinearLayout dragLinearLayoutContainerImprovisers;
    private View rootView;
    private HashMap<String, HashMap<String, String>> improvisers; //HashMap< improviser name, HashMap< "Improviser's name", "favorite", "not favorite" >
    /**
     * One map per game of the show. The code reads its GAME_NAME, PLAYER_COUNT, PLAYERS_NAME and
     * SHOW_NAME keys.
     */
    private ArrayList<HashMap<String, String>> savedGames = new ArrayList<>();
    /**
     * Game names in the order of savedGames. A dialog item index is an index into this list.
     */
    private ArrayList<String> gameNames = new ArrayList<>();
    /**
     * Largest player count of any single game, and the name of the first game that reached it.
     * distributeImprovisers needs at least this many distinct improvisers.
     */
    private int maxOfNotMassGamesSlots;
    private String maxOfNotMassGameName;

    /**
     * Set participled games in show and improvisers
     * @param savedGames show games
     * @param imps * see class header
     */
    public DistributorImprovisersFragment setData(ArrayList<HashMap<String, String>> savedGames, HashMap<String, HashMap<String, String>> imps) {
        // The map is kept by reference, not copied, so distributeImprovisers later clears and
        // refills the caller's own map.
        improvisers = imps;
        this.savedGames = savedGames;
        // Reset so that a second call does not keep the maximum or names of an earlier show.
        maxOfNotMassGamesSlots = 0;
        gameNames.clear();
        for (HashMap<String, String> hash: savedGames) {
            int count;
            // Only a single digit is parsed. Any other text, such as a blank or "10", counts as 0
            // and never raises the maximum.
            if (hash.get("PLAYER_COUNT").matches("[0-9]")) {
                count = Integer.parseInt(hash.get("PLAYER_COUNT"));
            } else count = 0;
            // The strict comparison keeps the first game on a tie: with counts 3, 5, 5 the name of
            // the first 5-player game stays.
            if (maxOfNotMassGamesSlots < count) {
                maxOfNotMassGamesSlots = count;
                maxOfNotMassGameName = hash.get("GAME_NAME");
            }
            gameNames.add(hash.get("GAME_NAME"));
        }
        // With no saved map, each player named in a game becomes an entry whose favorites are the
        // games they appear in, joined by ", " in game order. For Ann in "Freeze" then "Scenes",
        // the second pass turns "Freeze" into "Freeze, Scenes". Every entry gets position 0, so
        // onCreateView shows them in map iteration order.
        if (improvisers == null) {
            improvisers = new HashMap<String, HashMap<String, String>>();
            for (HashMap<String, String> hash: savedGames)
                for (String name: ShowCreateFragment.getSplitPlayers(hash.get("PLAYERS_NAME"))){
                    HashMap<String, String> favoriteHash = new HashMap<String, String>();
                    favoriteHash.put("IMPROVISER_NAME", name);
                    favoriteHash.put("IMPROVISER_FAVORITE_GAMES", (improvisers.get(name) != null ? improvisers.get(name).get("IMPROVISER_FAVORITE_GAMES") + ", " : "") + hash.get("GAME_NAME"));
                    favoriteHash.put("IMPROVISER_NOT_FAVORITE_GAMES", "");
                    favoriteHash.put("IMPROVISER_COUNT_IN_LIST", "0");
                    improvisers.put(name, favoriteHash);
                }
        }
        // Returns this so that creation and setData can be chained.
        return this;
    }
    private void notifyImprovisersNamesHaveChanged() {

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_shows_improvisers_distributor, null);

        // Plates live in this drag layout, which is given the ScrollView that encloses it so that
        // dragging works inside the scrolling container.
        dragLinearLayoutContainerImprovisers = (DragLinearLayout) rootView.findViewById(R.id.linearLayout_container_games);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_games_container);
        dragLinearLayoutContainerImprovisers.setContainerScrollView(scrollView);
        ImageView iconBack = (ImageView) rootView.findViewById(R.id.imageView_icon_back);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving closes this screen and hides the keyboard that an open name field may
                // have raised.
                GlobalAdapter.currentContext.getSupportFragmentManager().popBackStack();
                InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        TextView showName = (TextView)rootView.findViewById(R.id.textView_show_name);
        // The title is read from the first game map. With no games, the title keeps its layout
        // text.
        if (savedGames.size() > 0) showName.setText(savedGames.get(0).get("SHOW_NAME"));

        ArrayList<HashMap<String, String>> improvisersArrayList = new ArrayList<>();
        for (String improviserName: improvisers.keySet()) {
            improvisersArrayList.add(improvisers.get(improviserName));
        }
        // Sorting by the stored position restores the order the plates had when last distributed.
        // The sort is stable, so equal positions keep the map's iteration order.
        Collections.sort(improvisersArrayList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                // Positions are compared as numbers, so "10" sorts after "9" rather than before
                // it.
                return Integer.compare(Integer.parseInt(o1.get("IMPROVISER_COUNT_IN_LIST")), Integer.parseInt(o2.get("IMPROVISER_COUNT_IN_LIST")));
            }
        });
        for (HashMap<String, String> hash: improvisersArrayList) {
            addImproviserPlate(hash.get("IMPROVISER_NAME"), hash.get("IMPROVISER_FAVORITE_GAMES"), hash.get("IMPROVISER_NOT_FAVORITE_GAMES"), false);
        }

        TextView iconAddImproviser = (TextView) rootView.findViewById(R.id.textView_add_game);
        iconAddImproviser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new plate starts blank, so it shows the numbered hint.
                addImproviserPlate("", "", "", true);
            }
        });

        Button iconDistributeImprovisers = (Button) rootView.findViewById(R.id.button_distribute_button);
        iconDistributeImprovisers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distributeImprovisers();
                InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        ImageView iconHelp = (ImageView) rootView.findViewById(R.id.imageView_icon_question);
        iconHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.question_button_distrubute_game_title))
                        .setMessage(getString(R.string.question_button_distrubute_game))
                        .setPositiveButton(R.string.i_understood, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

        return rootView;
    }

    /**
     * Inflates one plate, fills in its name and both game lists, wires its listeners, and appends
     * it to the drag layout with the drag icon as handle. The plate's views hold its current data
     * until distributeImprovisers reads them back.
     */
    private void addImproviserPlate(String improviserNameString, String favoriteGamesString, String notFavoriteGamesString, boolean newPlate) {
        final RelativeLayout rootSimpleDistributorView = (RelativeLayout) GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_improvisers_distributer, null);
        final EditText improviserName = (EditText) rootSimpleDistributorView.findViewById(R.id.editText_improviser_name);
        ImageView iconDrag = (ImageView) rootSimpleDistributorView.findViewById(R.id.imageView_icon_drag);
        ImageView iconDeleteImproviser = (ImageView) rootSimpleDistributorView.findViewById(R.id.imageView_icon_delete_show);
        Button favoriteButton = (Button) rootSimpleDistributorView.findViewById(R.id.button_choose_favorite_games);
        Button notFavoriteButton = (Button) rootSimpleDistributorView.findViewById(R.id.button_choose_not_favorite_games);
        final TextView textFavoriteGames = (TextView) rootSimpleDistributorView.findViewById(R.id.textView_improviser_favorites);
        final TextView textNotFavoriteGames = (TextView) rootSimpleDistributorView.findViewById(R.id.textView_improviser_not_favorites);
        // A blank name shows a hint numbered by the plate's position: with two plates already
        // present, it ends in 3.
        if (improviserNameString.equals(""))
            improviserName.setHint(getString(R.string.improviser) + (dragLinearLayoutContainerImprovisers.getChildCount() + 1));
        else improviserName.setText(improviserNameString);
        textFavoriteGames.setText(favoriteGamesString);
        textNotFavoriteGames.setText(notFavoriteGamesString);

        // Captured once, so the hint set after the field is cleared keeps its number from
        // creation, even after plates are dragged or deleted.
        final int childCount = dragLinearLayoutContainerImprovisers.getChildCount();
        improviserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int cursorPosition = improviserName.getSelectionStart();
                // The matcher runs on the raw text to find where the first removed character was.
                Pattern p = Pattern.compile(ShowCreateFragment.splitPattern);
                Matcher m = p.matcher(s.toString());
                // Only letters of any alphabet, digits, underscores, apostrophes and hyphens are
                // kept. The first character is then upper-cased and the rest lower-cased, so
                // "mARY ann" becomes "Maryann".
                String editTextString = s.toString().replaceAll(ShowCreateFragment.splitPattern, "");
                if (editTextString.length() > 0)
                    editTextString = editTextString.substring(0, 1).toUpperCase() + editTextString.substring(1).toLowerCase();
                Log.d("Edit text:", editTextString);
                // When characters were removed, the user is warned and the cursor goes where the
                // first one was. Every removed character lies at or after m.start(), so that index
                // still fits the shorter text. Each setText re-enters this method, and the second
                // pass sees normalized text and changes nothing, which ends the loop.
                if (m.find() && !editTextString.equals(s.toString())) {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.name_cant_contain_not_letter, Toast.LENGTH_SHORT).show();
                    improviserName.setText(editTextString);
                    improviserName.setSelection(m.start());
                } else {
                    // Here only the case changed, so the length is the same and the old cursor
                    // position is still valid: "anna" becomes "Anna" with the cursor unmoved.
                    if (!editTextString.equals(s.toString())) {
                        improviserName.setText(editTextString);
                        improviserName.setSelection(cursorPosition);
                    }
                }
                if (editTextString.equals("")) {
                    improviserName.setHint(getString(R.string.improviser) + (childCount + 1));
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Check states are rebuilt from the plate's text each time the dialog opens.
                // Entries that are not a known game name are ignored, including the lone empty
                // entry from a blank list.
                boolean[] checks = new boolean[gameNames.size()];
                for (String gameName: textFavoriteGames.getText().toString().split(", "))
                    if (gameNames.contains(gameName)) checks[gameNames.indexOf(gameName)] = true;
                builder.setTitle(R.string.facorite_games)
                        .setMultiChoiceItems(gameNames.toArray(new String[gameNames.size()]), checks, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                        // Checking appends the game, adding ", " only when the
                                        // list is not empty, and drops the game from the
                                        // not-favorite list so the two lists stay apart.
                                        textFavoriteGames.setText(textFavoriteGames.getText() + ((textFavoriteGames.getText().length() > 0) ? ", " : "") + gameNames.get(which));
                                    for (String gameName: textNotFavoriteGames.getText().toString().split(", ")) {
                                        if (gameName.equals(gameNames.get(which))) {
                                            // Only the whole entry goes, so a game whose name holds
                                            // this one keeps its name.
                                            textNotFavoriteGames.setText(withoutGame(textNotFavoriteGames.getText().toString(), gameNames.get(which)));
                                        }
                                    }
                                } else {
                                    // Same removal as above: "A, B, C" minus "B" gives "A, C".
                                    textFavoriteGames.setText(withoutGame(textFavoriteGames.getText().toString(), gameNames.get(which)));
                                }
                            }
                        }).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            // Changes apply as each item is toggled, so OK only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
        notFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Mirrors the favorite dialog with the two lists swapped.
                boolean[] checks = new boolean[gameNames.size()];
                for (String gameName: textNotFavoriteGames.getText().toString().split(", "))
                    if (gameNames.contains(gameName)) checks[gameNames.indexOf(gameName)] = true;
                builder.setTitle(R.string.not_favorite_games)
                        .setMultiChoiceItems(gameNames.toArray(new String[gameNames.size()]), checks, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    textNotFavoriteGames.setText(textNotFavoriteGames.getText() + ((textNotFavoriteGames.getText().length() > 0) ? ", " : "") + gameNames.get(which));
                                    for (String gameName: textFavoriteGames.getText().toString().split(", ")) {
                                        if (gameName.equals(gameNames.get(which))) {
                                            textFavoriteGames.setText(withoutGame(textFavoriteGames.getText().toString(), gameNames.get(which)));
                                        }
                                    }
                                } else {
                                    textNotFavoriteGames.setText(withoutGame(textNotFavoriteGames.getText().toString(), gameNames.get(which)));
                                }
                            }
                        }).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

        iconDeleteImproviser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view is removed. The other plates keep their hint numbers, and the map
                // is unchanged until the next distribution.
                dragLinearLayoutContainerImprovisers.removeDragView(rootSimpleDistributorView);
            }
        });
        // Plates are appended at the end, below the existing ones.
        dragLinearLayoutContainerImprovisers.addDragView(rootSimpleDistributorView, iconDrag);
    }

    /**
     * The ", "-separated game list without the entries that equal gameName.
     */
    private static String withoutGame(String games, String gameName) {
        // Arrays.asList gives a fixed-size list, so it is copied before removal. removeAll drops
        // every equal entry, so "A, B, A" minus "A" gives "B", and an empty input stays empty.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(games.split(", ")));
        list.removeAll(Collections.singleton(gameName));
        return TextUtils.join(", ", list);
    }

    /**
     * Rebuilds the improviser map from the plates in on-screen order, and opens the preview only
     * if the largest game can be cast.
     */
    private void distributeImprovisers() {
        // Cleared first so that deleted plates and old names do not survive the rebuild.
        improvisers.clear();
        for (int i = 0; i < dragLinearLayoutContainerImprovisers.getChildCount(); i++) {
            View childView = dragLinearLayoutContainerImprovisers.getChildAt(i);
            String improviserName = ((EditText)childView.findViewById(R.id.editText_improviser_name)).getText().toString();
            // A blank name falls back to the plate's hint text, so an unnamed plate is stored
            // under its numbered placeholder.
            if (improviserName.equals("")) improviserName = ((EditText)childView.findViewById(R.id.editText_improviser_name)).getHint().toString();
            String improvisersFavoriteGames = ((TextView)childView.findViewById(R.id.textView_improviser_favorites)).getText().toString();
            String improvisersNotFavoriteGames = ((TextView)childView.findViewById(R.id.textView_improviser_not_favorites)).getText().toString();
            HashMap<String, String> favoriteHash = new HashMap<String, String>();
            favoriteHash.put("IMPROVISER_NAME", improviserName);
            favoriteHash.put("IMPROVISER_FAVORITE_GAMES", improvisersFavoriteGames);
            favoriteHash.put("IMPROVISER_NOT_FAVORITE_GAMES", improvisersNotFavoriteGames);
            // The on-screen index becomes the saved position that onCreateView sorts by when this
            // screen is shown again.
            favoriteHash.put("IMPROVISER_COUNT_IN_LIST", Integer.toString(i));
            // A repeated name replaces the earlier plate's entry, so the later plate's lists win.
            improvisers.put(improviserName, favoriteHash);
        }
        // A game needing more players than there are improvisers cannot be cast, so the preview is
        // not opened. Plates of one name count once, as in the map. The plates stay in place so the
        // user can add more.
        if (maxOfNotMassGamesSlots > improvisers.size()) {
            // For example, a 4-player game with 3 distinct names puts the game name, 4 and 3 into
            // the message. With 4 names, the preview opens instead.
            Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.number_of_slots_in_game_more_then), maxOfNotMassGameName, maxOfNotMassGamesSlots, improvisers.size()), Toast.LENGTH_LONG).show();
            return;
        } else {
            // The preview receives the same map and game list objects, and this fragment as the
            // one to return to.
            DistributorImprovisersPreviewFragment distributorImprovisersPreviewFragment = new DistributorImprovisersPreviewFragment();
            distributorImprovisersPreviewFragment.setData(improvisers, savedGames);
            distributorImprovisersPreviewFragment.setBackFragment(this);

            FragmentTransaction fragmentTransaction = GlobalAdapter.currentContext.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment, distributorImprovisersPreviewFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // It is added to the back stack so that back returns here, where onCreateView rebuilds
            // the plates from the refilled map.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
        // Reached only when the preview was opened, since the other branch returns first.
        if (dragLinearLayoutContainerImprovisers != null) dragLinearLayoutContainerImprovisers.removeAllViews();

    }
}
