/*
 * Holds every game sorted by name, shows the name-filtered subset through
 * FavoriteGamesListAdapter, and on a tap loads the game's HTML text and note into the pane below
 * the list. The pane's size is set by the list's height: shrinking the list to 0 opens the pane,
 * and growing it to the page height minus the title strip closes it. Drags, flings and animation
 * steps all go through changeListViewHeight. Star taps and saved notes change DataBaseAdapter and
 * the shared row maps, then notify the favourites tab, so both setters must be called before the
 * view is used.
 */
package com.d.imptools.encyclopedia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.d.imptools.custom.LockableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The tab of all games, the full-list twin of FavoriteGamesListFragment: a tapped game opens in
 * the text pane under the list, which is dragged by its title strip and closed with Back.
 */
public class GamesListFragment extends Fragment {
    /**
     * The last title-strip touch position, in the strip's parent coordinates. The pane's drag
     * listener keeps its own yLast.
     */
    private float
            yLast;
    private TextView
            textGameTitle;
    private View
            rootView;
    private EditText
            noteText;
    private ListView
            listView;
    private FavoriteGamesListFragment
            favoriteGamesListFragment;
    private EncyclopediaSlidingPageFragment
            encyclopediaSlidingPageFragment;
    private String _idSelected;
    /**
     * Read when the fragment is constructed, so GlobalAdapter.currentContext must already be set.
     * It sets the step sizes of the open and close animations.
     */
    private int
            screenHeight = GlobalAdapter.currentContext.getResources().getDisplayMetrics().heightPixels;
    private InputMethodManager
            imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    /**
     * Every game, sorted by name. The rows are DataBaseAdapter's own, and the favourites tab picks
     * its rows from here, so a change to a row shows in both tabs.
     */
    public ArrayList<HashMap<String, String>>
            dataBaseList = new ArrayList<>(DataBaseAdapter.getDataBaseList());
    /**
     * The rows whose name matches the search; the list shows these.
     */
    private ArrayList<HashMap<String, String>>
            shownList = new ArrayList<>();
    /**
     * Null until onCreateView; setNameFilter checks for that.
     */
    public FavoriteGamesListAdapter
            gamesListAdapter;

    public GamesListFragment() {
        // Name order uses String.compareTo, which is case-sensitive: "Zip" sorts before "apple".
        Collections.sort(dataBaseList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                return lhs.get(DataBaseAdapter.COLUMN_NAME).compareTo(rhs.get(DataBaseAdapter.COLUMN_NAME));
            }
        });
        // Every game is shown until a filter is set.
        shownList.addAll(dataBaseList);
    }

    public void setFavoriteGamesListFragment(FavoriteGamesListFragment favoriteGamesListFragment) {
        this.favoriteGamesListFragment = favoriteGamesListFragment;
    }

    public void setEncyclopediaSlidingPageFragment(EncyclopediaSlidingPageFragment encyclopediaSlidingPageFragment) {
        this.encyclopediaSlidingPageFragment = encyclopediaSlidingPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the favourites tab, so both tabs find the same view ids.
        rootView = inflater.inflate(R.layout.favorite_games_list, null);

        // The adapter holds shownList itself, so setNameFilter can refill it in place.
        gamesListAdapter = new FavoriteGamesListAdapter(GlobalAdapter.currentContext, R.layout.simple_list_item, shownList);
        gamesListAdapter.setListenerIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the favourites tab, the row is found by its displayed name.
                String nameText = ((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.textView_simple_text)).getText().toString();
                // Every row with that name is toggled, so games that share a name change together.
                for (HashMap<String, String> hash : dataBaseList)
                    if (hash.get(DataBaseAdapter.COLUMN_NAME).equals(nameText)) {
                        String _idElement = hash.get(DataBaseAdapter.COLUMN_ID);
                        if (DataBaseAdapter.isFavorite(_idElement)) {
                            DataBaseAdapter.setFavorite(_idElement, false);
                            // "0" is the value the adapter reads as not favourite, so the star
                            // clears without a reload.
                            hash.put(DataBaseAdapter.COLUMN_FAVORITE, "0");
                            Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.s_delete_from_favorite), nameText),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            DataBaseAdapter.setFavorite(_idElement, true);
                            // The favourites comparator parses this value as an integer to order
                            // the favourites, so it must be numeric.
                            hash.put(DataBaseAdapter.COLUMN_FAVORITE, DataBaseAdapter.getMaxFavoriteCountToString());
                            Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.restored_from_favorite), nameText),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                gamesListAdapter.notifyDataSetChanged();
                // The favourites tab rebuilds itself from the changed rows.
                favoriteGamesListFragment.favoriteListHadChanged();
            }
        });

        textGameTitle = (TextView) rootView.findViewById(R.id.textView_game_title);
        listView = (ListView) rootView.findViewById(R.id.listView_list_games);
        listView.setAdapter(gamesListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts in the filtered list, so the row comes from shownList, not from
                // dataBaseList.
                final HashMap<String, String> row = gamesListAdapter.arrayHashList.get(position);
                _idSelected = row.get(DataBaseAdapter.COLUMN_ID);

                gamesListAdapter.setChecked(_idSelected);
                gamesListAdapter.notifyDataSetChanged();
                DataBaseAdapter.incrementCountAccess(_idSelected);

                textGameTitle.setText(row.get(DataBaseAdapter.COLUMN_NAME));
                textGameTitle.setBackgroundResource(R.color.colorTitleTextStrip);
                final TextView textGame = (TextView) rootView.findViewById(R.id.textView_game_text);
                // The game text is stored as HTML and shown with its markup rendered.
                textGame.setText(Html.fromHtml(row.get(DataBaseAdapter.COLUMN_TEXT)));
                textGame.setMovementMethod(new ScrollingMovementMethod());
                final LockableScrollView scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView_game_text);
                // A newly opened game starts at the top of its text.
                scrollView.scrollTo(0, 0);

                // A downward drag on the pane's content, while the text is scrolled to its top,
                // pulls the pane down; past twice the tab strip height it closes.
                final View.OnTouchListener throwDownTextWindowListener = new View.OnTouchListener() {
                    private float yViewStart, yView, yTouch, yLast, yDown;
                    private boolean dragAllow = false;
                    float yDelta = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean consumed = true;
                        yView = scrollView.getY();
                        // Adding the scroll view's own Y puts the touch in the parent's
                        // coordinates, so the position stays steady while the pane moves under the
                        // finger.
                        yTouch = event.getY() + yView;
                        // For a 48 px tab strip this limit is 96 px.
                        final int closeOpenLimit = encyclopediaSlidingPageFragment.tabLayout.getHeight() * 2;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                yLast = yTouch;
                                yDown = yTouch;
                                // A drag starts only when the text is at its top and the list is
                                // shorter than a third of the limit (32 px in that example), that
                                // is, when the pane is nearly fully open. Otherwise the touch is
                                // left for normal scrolling and taps.
                                if (scrollView.getScrollY() > 0 || listView.getHeight() > closeOpenLimit / 3) {
                                    consumed = false;
                                    break;
                                }
                                dragAllow = true;
                                // Locking the scroll view stops it from taking the drag as a text
                                // scroll.
                                scrollView.setScrollingEnabled(false);
                                yViewStart = yView;
                                break;
                            }

                            case MotionEvent.ACTION_MOVE: {
                                yDelta = yTouch - yLast;
                                yLast = yTouch;
                                // An upward move before the pane has moved, with the text at its
                                // top, hands scrolling back to the text.
                                if (yDelta < 0)
                                    if (yViewStart == yView && scrollView.getScrollY() == 0)
                                        scrollView.setScrollingEnabled(true);

                                // A downward move grows the list by the same amount, which pushes
                                // the pane down.
                                if (dragAllow)
                                    changeListViewHeight(listView, (int) (yDelta));
                                else
                                    consumed = false;
                                break;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (dragAllow) {
                                    // The pane closes when the finger ends more than the limit
                                    // below where it went down and its last move was not upward,
                                    // e.g. 120 px against a 96 px limit. A shorter drag, or a
                                    // final upward move, snaps it open again.
                                    if (yTouch - yDown > closeOpenLimit && !(yDelta < 0))
                                        runAnimationTitleText("CLOSE", true);
                                    else
                                        runAnimationTitleText("OPEN", true);
                                }
                                // Scrolling is unlocked on every release, even when no drag
                                // started.
                                scrollView.setScrollingEnabled(true);
                                dragAllow = false;
                                break;

                            default:
                                consumed = false;
                        }
                        return consumed;
                    }
                };

                // The title strip is dragged to resize the list; a tap on it opens the pane fully,
                // and a release after a drag lets the last move run on with decay.
                textGameTitle.setOnTouchListener(new View.OnTouchListener() {
                    long lastTimeMillis, deltaTime;
                    boolean gameTitleClick = false;
                    float yDown, yDelta;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean consumed = true;
                        // Adding v.getTop() offsets the strip's own movement, as in the pane's
                        // listener.
                        float yTouch = event.getY() + v.getTop();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                gameTitleClick = true;
                                yDown = yTouch;
                                yLast = yTouch;
                                // The time of each move is kept so the release can pace its fling.
                                lastTimeMillis = System.currentTimeMillis();
                                textGameTitle.setBackgroundResource(R.color.colorTitleTextStripDragged);
                                break;
                            }

                            case MotionEvent.ACTION_MOVE: {
                                yDelta = yTouch - yLast;
                                deltaTime = System.currentTimeMillis() - lastTimeMillis;
                                // More than 3 px of travel from the touch-down turns a tap into a
                                // drag.
                                if (Math.abs(yTouch - yDown) > 3)
                                    gameTitleClick = false;
                                yLast = yTouch;
                                lastTimeMillis = System.currentTimeMillis();
                                changeListViewHeight(listView, (int) (yDelta));
                                break;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                textGameTitle.setBackgroundResource(R.color.colorTitleTextStrip);
                                if (gameTitleClick)
                                    runAnimationTitleText("OPEN", true);
                                else {
                                    // The fling replays a quarter of the last move 76 times, each
                                    // one 3% smaller (scale from 1 down to about 0.10), spaced by
                                    // a quarter of the last move's interval. For example, a 20 px
                                    // move made 16 ms after the previous one gives 5 px at 8 ms,
                                    // dropping to 0 px once (int) truncates values below 1, with
                                    // the last step at 308 ms.
                                    long dt = 1;
                                    for (double scale = 1; scale > 0.1; scale *= 0.97) {
                                        final double finalScale = scale;
                                        dt++;
                                        // A Handler made here posts to the UI thread's looper,
                                        // where touch events arrive.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                changeListViewHeight(listView, (int) (yDelta / 4 * finalScale));
                                            }
                                        }, deltaTime * dt / 4);
                                    }
                                }
                                break;

                            default:
                                consumed = false;
                        }
                        return consumed;
                    }
                });

                noteText = (EditText) rootView.findViewById(R.id.editText_note_text);
                final Button saveNote = (Button) rootView.findViewById(R.id.button_save_note);
                final Button cancelNote = (Button) rootView.findViewById(R.id.button_cancel_note);

                // Each newly opened game starts with its stored note read-only and the save and
                // cancel buttons hidden and unclickable, which drops any unsaved edit of the
                // previous game.
                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                saveNote.setClickable(false);
                cancelNote.setClickable(false);
                cancelNote.setVisibility(Button.INVISIBLE);
                saveNote.setVisibility(Button.INVISIBLE);

                noteText.clearFocus();
                noteText.setText(DataBaseAdapter.getNoteById(_idSelected));
                noteText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                noteText.setFocusable(false);
                noteText.setCursorVisible(false);

                final Button editTextButton = (Button) rootView.findViewById(R.id.button_add_note);
                editTextButton.setVisibility(Button.VISIBLE);
                editTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editTextButton.setVisibility(Button.INVISIBLE);
                        noteText.setCursorVisible(true);
                        noteText.setFocusableInTouchMode(true);
                        noteText.setFocusable(true);
                        noteText.requestFocus();
                        // While the note is being edited, its touches go to the EditText instead
                        // of dragging the pane.
                        noteText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });

                        saveNote.setVisibility(Button.VISIBLE);
                        saveNote.setClickable(true);
                        saveNote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                                noteText.setFocusable(false);
                                noteText.setCursorVisible(false);

                                // The note is stored, then copied with the current time in
                                // milliseconds into the shared row, so the in-memory row matches
                                // what was stored.
                                DataBaseAdapter.setNoteById(_idSelected, noteText.getText().toString());
                                row.put(DataBaseAdapter.COLUMN_NOTE, noteText.getText().toString());
                                row.put(DataBaseAdapter.COLUMN_NOTE_ADD_TIME, Long.toString(System.currentTimeMillis()));
                                Toast.makeText(GlobalAdapter.currentContext, R.string.note_add, Toast.LENGTH_SHORT).show();

                                saveNote.setVisibility(Button.INVISIBLE);
                                cancelNote.setVisibility(Button.INVISIBLE);
                                editTextButton.setVisibility(Button.VISIBLE);
                                saveNote.setClickable(false);
                                cancelNote.setClickable(false);
                                noteText.clearFocus();
                                // The drag listener comes back only when editing ends.
                                noteText.setOnTouchListener(throwDownTextWindowListener);
                                // The favourites tab is told so it can show the new note.
                                favoriteGamesListFragment.notifyNoteTextIsChanged();
                            }
                        });

                        cancelNote.setVisibility(Button.VISIBLE);
                        cancelNote.setClickable(true);
                        cancelNote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                                noteText.setFocusable(false);
                                noteText.setCursorVisible(false);

                                // Reloading the stored note discards the typed text. Nothing is
                                // stored, so the favourites tab is not told.
                                noteText.setText(DataBaseAdapter.getNoteById(_idSelected));
                                Toast.makeText(GlobalAdapter.currentContext, R.string.changes_cancel, Toast.LENGTH_SHORT).show();

                                cancelNote.setVisibility(Button.INVISIBLE);
                                saveNote.setVisibility(Button.INVISIBLE);
                                editTextButton.setVisibility(Button.VISIBLE);
                                saveNote.setClickable(false);
                                cancelNote.setClickable(false);
                                noteText.clearFocus();
                                noteText.setOnTouchListener(throwDownTextWindowListener);
                            }
                        });

                        // SHOW_FORCED opens the keyboard for the note that was just focused.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });

                Space spaceAfterEditButton = (Space) rootView.findViewById(R.id.Space_space_after_edit_button);
                // The drag listener sits on every part of the pane's content, so a drag anywhere
                // in it can move the pane.
                spaceAfterEditButton.setOnTouchListener(throwDownTextWindowListener);
                noteText.setOnTouchListener(throwDownTextWindowListener);
                textGame.setOnTouchListener(throwDownTextWindowListener);
                scrollView.getChildAt(0).setOnTouchListener(throwDownTextWindowListener);

                // This call is not forced: the list collapses only when it is taller than three
                // quarters of the page, so a pane the user left partly open keeps its size.
                runAnimationTitleText("OPEN", false);
            }
        });

        return rootView;
    }

    /**
     * Shows only the games whose name contains the text, in any case; an empty text shows all.
     */
    public void setNameFilter(String text) {
        // The list is refilled in place because the adapter holds this same list.
        shownList.clear();
        // Lower-casing uses the default locale, and an empty text is contained in every name.
        for (HashMap<String, String> row : dataBaseList)
            if (row.get(DataBaseAdapter.COLUMN_NAME).toLowerCase().contains(text.toLowerCase()))
                shownList.add(row);
        // Before onCreateView the refilled list is shown when the adapter is made.
        if (gamesListAdapter != null)
            gamesListAdapter.notifyDataSetChanged();
    }

    /**
     * The favourites tab calls this after it changed a game; the pane shows the stored note of the
     * opened game again. Nothing happens before a game has been opened.
     */
    public void notifyElementInBlindMustChange() {
        // Any unsaved text in the note box is replaced.
        if (noteText != null && _idSelected != null)
            noteText.setText(DataBaseAdapter.getNoteById(_idSelected));
    }

    /**
     * As in the favourites tab: Back collapses the search view and closes the opened game. It
     * returns false when the list already fills the page.
     */
    public boolean onBackDown() {
        encyclopediaSlidingPageFragment.getSearchView().clearFocus();
        encyclopediaSlidingPageFragment.getSearchView().setIconified(true);
        return runAnimationTitleText("CLOSE", true);
    }

    /**
     * Resizes the list between 0 and the page height minus the title strip.
     */
    private void changeListViewHeight(ListView listView, int deltaHeight) {
        // For example, a 1200 px page with a 60 px title strip gives 1140 px.
        int maxHeightListView = rootView.getHeight() - textGameTitle.getHeight();
        int minHeightListView = 0;

        // As inflated, the height is MATCH_PARENT (-1). It is replaced by the real maximum before
        // a delta is added to it.
        if (listView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
            listView.getLayoutParams().height = maxHeightListView;

        int prepareHeightPos = listView.getLayoutParams().height + deltaHeight;

        // A move that stays inside the range is applied as given, and one that overshoots is
        // clamped: at 1130 px, +20 gives 1150, so the height is set to 1140. A zero delta changes
        // nothing while the height is in range.
        if (Integer.signum(deltaHeight) == 1 && prepareHeightPos < maxHeightListView
                || Integer.signum(deltaHeight) == -1 && prepareHeightPos > minHeightListView) {
            listView.getLayoutParams().height = prepareHeightPos;
            listView.requestLayout();
        } else if (prepareHeightPos > maxHeightListView) {
            listView.getLayoutParams().height = maxHeightListView;
            listView.requestLayout();
        } else if (prepareHeightPos < minHeightListView) {
            listView.getLayoutParams().height = minHeightListView;
            listView.requestLayout();
        }
    }

    /**
     * "OPEN" shrinks the list to 0 in 5 ms steps (only when it is taller than three quarters of
     * the page, unless changeStatePos forces it); anything else grows it back to full height, and
     * returns false when it already was (or is still MATCH_PARENT, as inflated).
     */
    private boolean runAnimationTitleText(String actionType, boolean changeStatePos) {
        final int maxHeightListView = rootView.getHeight() - textGameTitle.getHeight();
        // Each step moves screenHeight/35 while the loop strides by screenHeight/36, so on a 1920
        // px screen a step moves 54 px against a 53 px stride.
        final int speed = screenHeight / 35;
        // Starts at -5 so the first step runs at once and the rest follow 5 ms apart.
        int deltaTime = -5;
        if (actionType.toLowerCase().equals("open")) {
            if (listView.getHeight() > rootView.getHeight() * 3 / 4 || changeStatePos) {
                // For a 1140 px list on a 1920 px screen, the 53 px stride gives 22 steps at 0 to
                // 105 ms, and the final post at 110 ms sets the height to 0.
                for (int i = listView.getHeight(); i > 0; i -= screenHeight / 36) {
                    deltaTime += 5;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeListViewHeight(listView, -speed);
                        }
                    }, deltaTime);
                }
                // The final post sets the end height exactly, whatever the clamped steps left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.getLayoutParams().height = 0;
                        listView.requestLayout();
                    }
                }, deltaTime + 5);
            }
        } else {
            if (listView.getLayoutParams().height == maxHeightListView
                    || listView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
                return false;
            // Steps are counted from the laid-out height up to the maximum, mirroring the opening
            // loop.
            for (int i = listView.getHeight(); i < maxHeightListView; i += screenHeight / 36) {
                deltaTime += 5;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeListViewHeight(listView, speed);
                    }
                }, deltaTime);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getLayoutParams().height = maxHeightListView;
                    listView.requestLayout();
                }
            }, deltaTime + 5);
        }
        // "OPEN" always reaches here, so it returns true even when the list was not collapsed.
        return true;
    }
}
