/*
 * Screen for building a new show, or editing a saved one, as a reorderable list of game rows; each
 * row holds a game name, a player-count spinner, player names and a note. Call startEdit before
 * the view is created to pass in the saved show. onCreateView wires the buttons and then calls
 * restoreView, which rebuilds one row per saved game. While the user types, each row keeps its
 * spinner at or above the number of names entered. On accept, the rows are read in their on-screen
 * order into one map per game, keyed by the constants below, and passed to
 * MainActivity.myShowsFragment.
 */
package com.d.imptools.distributorOfGames;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.d.imptools.encyclopedia.DataBaseAdapter;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShowCreateFragment extends Fragment {
    /**
     * Keys of each game map. The accept handler writes all five into every map, so the show name
     * is repeated in each game of a show.
     */
    public static final String GAME_NAME = "GAME_NAME";
    public static final String GAME_NOTE = "GAME_NOTE";
    public static final String PLAYER_COUNT = "PLAYER_COUNT";
    public static final String PLAYERS_NAME = "PLAYERS_NAME";
    public static final String SHOW_NAME = "SHOW_NAME";
    /**
     * Matches one character that is not a letter of any alphabet, digit, underscore, apostrophe
     * or hyphen. Such characters separate player names, so "O'Neil, Ann-Marie" yields two names.
     */
    public static final String splitPattern = "([^\\p{L}\\p{M}\\p{N}_'-])";

    /**
     * Holds one inflated row per game; its child order is the order in which games are saved.
     */
    private DragLinearLayout dragLinearLayoutContainerGames;
    /**
     * Filled by the accept handler with one map per row, in on-screen order, then passed to
     * myShowsFragment.
     */
    private ArrayList<HashMap<String, String>> games = new ArrayList<>();
    /**
     * The show being edited. Empty means a new show is being created. Non-empty puts restoreView
     * into edit mode and makes accept call updateShow instead of addShow.
     */
    private ArrayList<HashMap<String, String>> savedGames = new ArrayList<>();
    private View rootView;
    private ScrollView scrollView;

    /**
     * Must be called before onCreateView runs, because restoreView reads savedGames there. The
     * list reference is stored as is, not copied.
     */
    public void startEdit(ArrayList<HashMap<String, String>> show) {
        savedGames = show;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Use same layout as in creating
        rootView = inflater.inflate(R.layout.my_shows_create_show_menu, null);

        dragLinearLayoutContainerGames = (DragLinearLayout) rootView.findViewById(R.id.linearLayout_container_games);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_games_container);
        // Hands the enclosing scroll view to the drag container, so dragging a row is linked to
        // the scrolling list.
        dragLinearLayoutContainerGames.setContainerScrollView(scrollView);

        ImageView iconBack = (ImageView) rootView.findViewById(R.id.imageView_icon_back);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without saving, then hides the keyboard using the clicked
                // view's window token.
                GlobalAdapter.currentContext.getSupportFragmentManager().popBackStack();
                InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        final EditText editTextShowName = (EditText) rootView.findViewById(R.id.editText_show_name);
        editTextShowName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextShowName.getWindowToken(), 0);
                return true;
            }
        });

        TextView iconAddGame = (TextView) rootView.findViewById(R.id.textView_add_game);
        iconAddGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inflates a fresh row, with its own listeners bound to that row's
                // views through the final locals.
                final RelativeLayout rootSimpleGameView = (RelativeLayout) inflater.inflate(R.layout.simple_game_item, null);
                final LinearLayout linearLayoutSimpleGameItem = (LinearLayout) rootSimpleGameView.findViewById(R.id.linearLayout_game_item_container);

                final AutoCompleteTextView editTextGame = (AutoCompleteTextView) linearLayoutSimpleGameItem.findViewById(R.id.editText_game_name);
                final Spinner spinner = (Spinner) linearLayoutSimpleGameItem.findViewById(R.id.Spinner);

                editTextGame.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextGame.getWindowToken(), 0);
                        return true;
                    }
                });

                // Numbers the hint by the rows already present, e.g. two existing rows give hint
                // number 3. Accept uses the hint as the game name when the field is left blank.
                editTextGame.setHint(String.format(getString(R.string.game_), dragLinearLayoutContainerGames.getChildCount() + 1));
                editTextGame.setAdapter(new ArrayAdapter<>(GlobalAdapter.currentContext, android.R.layout.simple_dropdown_item_1line, DataBaseAdapter.gameNames));

                ImageView iconDragGame = (ImageView) linearLayoutSimpleGameItem.findViewById(R.id.imageView_icon_drag);

                // Registers the row with its drag icon as the handle. The row becomes a child of
                // the container, so later getChildCount calls include it.
                dragLinearLayoutContainerGames.addDragView(rootSimpleGameView, iconDragGame);
                ImageView iconDeleteGame = (ImageView) linearLayoutSimpleGameItem.findViewById(R.id.imageView_icon_delete_show);
                iconDeleteGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes only this row. The hints of the remaining rows keep their old
                        // numbers.
                        dragLinearLayoutContainerGames.removeDragView(rootSimpleGameView);
                    }
                });

                EditText editPlayersName = (EditText) linearLayoutSimpleGameItem.findViewById(R.id.editText_players_name);
                editPlayersName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Spinner entry 0 is a label (the first item of spinnerInSimpleGameItem)
                        // and is read as 0; any other entry is parsed as a number, and that number
                        // is used as its position. If fewer players are selected than names typed,
                        // the selection is raised to the name count, capped at 9. It is never
                        // lowered here. E.g. "Ann, Bob, Cy" with the label selected gives 3 names,
                        // so position 3 is selected.
                        if (s.length() > 0) {
                            int playersCount = getPlayersByString(s.toString());
                            int spinnerPos = spinner.getSelectedItem().toString().equals(getResources().getStringArray(R.array.spinnerInSimpleGameItem)[0]) ? 0 :
                                    Integer.parseInt(spinner.getSelectedItem().toString());
                            if (spinnerPos < playersCount) {
                                spinnerPos = playersCount >= 9 ? 9 : playersCount;
                            }
                            spinner.setSelection(spinnerPos);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        EditText editTextPlayers = (EditText) linearLayoutSimpleGameItem.findViewById(R.id.editText_players_name);
                        int playersCount = getPlayersByString(editTextPlayers.getText().toString());
                        // Rejects a choice below the number of typed names. With 4 names, picking
                        // 2 snaps back to 4 and shows a toast. When there are more names than
                        // spinner entries, the last entry is selected instead, without a toast.
                        // The programmatic setSelection calls fire this listener again, but the
                        // new position is no longer below the count, so it stops there.
                        if (position < playersCount) {
                            if (playersCount < spinner.getCount()) {
                                spinner.setSelection(playersCount);
                                Toast.makeText(GlobalAdapter.currentContext, R.string.max_player_count_error, Toast.LENGTH_SHORT).show();
                            } else {
                                spinner.setSelection(spinner.getCount() - 1);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ImageView iconAccept = (ImageView) rootView.findViewById(R.id.imageView_icon_accept);
        iconAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the rows by child index, so any reordering done by dragging is kept.
                for (int i = 0; i < dragLinearLayoutContainerGames.getChildCount(); i++) {
                    HashMap<String, String> game = new HashMap<>();
                    // A blank show name is replaced by the R.string.new_show text.
                    game.put(SHOW_NAME, editTextShowName.getText().toString().equals("") ? getString(R.string.new_show) : editTextShowName.getText().toString());
                    // A blank game name falls back to the row's numbered hint.
                    game.put(GAME_NAME, ((EditText) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.editText_game_name)).getText().toString().equals("") ?
                            ((EditText) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.editText_game_name)).getHint().toString() :
                            ((EditText) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.editText_game_name)).getText().toString());
                    // Stores the spinner's displayed text, which may be the label entry.
                    // restoreView maps that text back to position 0.
                    game.put(PLAYER_COUNT, ((Spinner) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.Spinner)).getSelectedItem().toString());

                    // Line breaks become spaces, so the stored names stay on one line. The
                    // separator characters themselves are kept.
                    String playersName = ((EditText) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.editText_players_name)).getText().toString().replaceAll("[\r\n]", " ");
                    ArrayList<String> splitedPlayers = getSplitPlayers(playersName);

                    // Capitalises each name: first character upper case, the rest lower case, e.g.
                    // "mcDONALD" becomes "Mcdonald". getSplitPlayers drops empty tokens, so
                    // substring(0, 1) always has a character to take.
                    for (int j = 0; j < splitedPlayers.size(); j++) {
                        String name = splitedPlayers.get(j);
                        name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                        splitedPlayers.set(j, name);
                    }
                    // Lowercases the whole string, then replaces each whole-name occurrence with
                    // its capitalised form. The lookbehind rejects a name character before the
                    // match, and the lookahead requires a separator or the end after it, so "ann"
                    // inside "joanne" is left alone. E.g. "ann, BOB" becomes "ann, bob" and then
                    // "Ann, Bob", with the separators unchanged.
                    playersName = playersName.toLowerCase();
                    for (String str : splitedPlayers) {
                        playersName = playersName.replaceAll("(?<![\\p{L}\\p{M}\\p{N}_'-])" + str.toLowerCase() + "(?=(" + splitPattern + "|$))", str);
                    }

                    game.put(PLAYERS_NAME, playersName);
                    game.put(GAME_NOTE, ((EditText) dragLinearLayoutContainerGames.getChildAt(i).findViewById(R.id.editText_note_game)).getText().toString());
                    games.add(game);
                }
                // Saving needs at least one row. Otherwise a toast is shown and the screen stays
                // open.
                if (games.size() > 0) {
                    if (savedGames.size() > 0) {
                        MainActivity.myShowsFragment.updateShow(games, savedGames);
                    } else {
                        MainActivity.myShowsFragment.addShow(games);
                    }
                    // popBackStack only queues a pop, so the entry count does not change inside
                    // the loop. One pop is queued for each entry, returning to the screen below
                    // the whole stack.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                } else {
                    Toast.makeText(GlobalAdapter.currentContext, R.string.add_just_one_game, Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden whether or not the show was saved.
                InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Runs after all listeners are set up, so rows restored from savedGames appear in the same
        // container as rows added by the user.
        restoreView();
        return rootView;
    }

    /**
     * Does nothing for a new show. In edit mode it sets the title and takes the show name from the
     * first game map, since accept writes the same show name into every map.
     */
    public void restoreView() {
        if (savedGames.size() > 0) {
            TextView titleText = (TextView) rootView.findViewById(R.id.textView_create_show_title_text);
            titleText.setText(R.string.edit);
            EditText editTextShowName = (EditText) rootView.findViewById(R.id.editText_show_name);
            editTextShowName.setText(savedGames.get(0).get(ShowCreateFragment.SHOW_NAME));

            // Each saved game map becomes one row, added in list order, so the saved order is
            // restored.
            for (final HashMap<String, String> gameHash : savedGames) {
                final RelativeLayout rootSimpleGameView = (RelativeLayout) GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_game_item, null);
                final LinearLayout linearLayoutSimpleGameItem = (LinearLayout) rootSimpleGameView.findViewById(R.id.linearLayout_game_item_container);

                final AutoCompleteTextView editNameGame = (AutoCompleteTextView) linearLayoutSimpleGameItem.findViewById(R.id.editText_game_name);
                final Spinner spinner = (Spinner) linearLayoutSimpleGameItem.findViewById(R.id.Spinner);
                final EditText editPlayersName = (EditText) linearLayoutSimpleGameItem.findViewById(R.id.editText_players_name);
                final EditText noteGame = (EditText) linearLayoutSimpleGameItem.findViewById(R.id.editText_note_game);

                editNameGame.setText(gameHash.get(ShowCreateFragment.GAME_NAME));
                // The label text maps to position 0, and a numeric count n maps to position n.
                spinner.setSelection(gameHash.get(ShowCreateFragment.PLAYER_COUNT).toLowerCase().equals(getResources().getStringArray(R.array.spinnerInSimpleGameItem)[0]) ?
                        0 : Integer.parseInt(gameHash.get(ShowCreateFragment.PLAYER_COUNT)));
                // Text is set before the TextWatcher is attached further down, so restoring names
                // does not trigger the spinner adjustment. The spinner selection is likewise set
                // before its listener is attached.
                editPlayersName.setText(gameHash.get(ShowCreateFragment.PLAYERS_NAME));
                noteGame.setText(gameHash.get(ShowCreateFragment.GAME_NOTE));

                editNameGame.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        InputMethodManager imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editNameGame.getWindowToken(), 0);
                        return true;
                    }
                });

                // The row is added to the container only after this line, so the first restored
                // row gets hint number 1.
                editNameGame.setHint(String.format(getString(R.string.game_), dragLinearLayoutContainerGames.getChildCount() + 1));
                editNameGame.setAdapter(new ArrayAdapter<>(GlobalAdapter.currentContext, android.R.layout.simple_dropdown_item_1line, DataBaseAdapter.gameNames));

                ImageView iconDragGame = (ImageView) linearLayoutSimpleGameItem.findViewById(R.id.imageView_icon_drag);

                // From here on, restored rows share the same drag, delete and player-count
                // behaviour as rows added with the add button.
                dragLinearLayoutContainerGames.addDragView(rootSimpleGameView, iconDragGame);
                ImageView iconDeleteGame = (ImageView) linearLayoutSimpleGameItem.findViewById(R.id.imageView_icon_delete_show);
                iconDeleteGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dragLinearLayoutContainerGames.removeDragView(rootSimpleGameView);
                    }
                });

                editPlayersName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() > 0) {
                            int playersCount = getPlayersByString(s.toString());
                            int spinnerPos = spinner.getSelectedItem().toString().equals(getResources().getStringArray(R.array.spinnerInSimpleGameItem)[0]) ? 0 :
                                    Integer.parseInt(spinner.getSelectedItem().toString());
                            if (spinnerPos < playersCount) {
                                spinnerPos = playersCount >= 9 ? 9 : playersCount;
                            }
                            spinner.setSelection(spinnerPos);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        EditText editTextPlayers = (EditText) linearLayoutSimpleGameItem.findViewById(R.id.editText_players_name);
                        int playersCount = getPlayersByString(editTextPlayers.getText().toString());
                        if (position < playersCount) {
                            if (playersCount < spinner.getCount()) {
                                spinner.setSelection(playersCount);
                                Toast.makeText(GlobalAdapter.currentContext, R.string.max_player_count_error, Toast.LENGTH_SHORT).show();
                            } else {
                                spinner.setSelection(spinner.getCount() - 1);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
    }

    /**
     * Counts the non-empty tokens, e.g. "Ann,  Bob" gives 2 and an empty string gives 0.
     */
    public static int getPlayersByString(String playersString) {
        return getSplitPlayers(playersString).size();
    }

    /**
     * Splits on every separator character. Consecutive separators, or a leading one, leave empty
     * strings, and String.split drops trailing empty strings. The remaining empties are removed
     * here.
     */
    public static ArrayList<String> getSplitPlayers(String namesString) {
        ArrayList<String> lSplitedNameString = new ArrayList<>();
        lSplitedNameString.clear();
        lSplitedNameString.addAll(Arrays.asList(namesString.split(splitPattern)));
        // Iterates over a copy so that removing from the original list does not break the
        // iteration. Every empty string is equal to every other, so each remove call takes out one
        // of them.
        for (String str : new ArrayList<>(lSplitedNameString)) {
            if (str == null || str.length() == 0) {
                lSplitedNameString.remove(str);
            }
        }
        return lSplitedNameString;
    }
}
