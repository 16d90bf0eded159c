/*
 * Shows the favourite subset of the games list in a list view that sits above a detail pane, and
 * the list's height is what hides or reveals that pane. onCreateView copies every row of
 * gamesListFragment.dataBaseList whose "favorite" is not "0" into favoriteDataBaseList, sorts it
 * and binds the adapter. An item click fills the pane with the row's title, HTML text and note,
 * then attaches touch listeners that resize the list through changeListViewHeight and animate it
 * through runAnimationTitleText. setGameListFragment must be called before onCreateView, because
 * onCreateView reads from that fragment. setEncyclopediaSlidingPageFragment must be called before
 * touches or back presses reach this fragment. The favourite rows are the same HashMap objects
 * held by the games list, so writes to a row here are seen there too.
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

public class FavoriteGamesListFragment extends Fragment {
    /**
     * Last position of the title drag. The title listener updates it on each down and move, so
     * each move's delta is measured from the previous event. The pane-drag listener declares its
     * own yLast, which hides this field.
     */
    private float
            yLast, xLast;
    private TextView
            textGameTitle;
    private View
            rootView;
    private EditText
            noteText;
    private FavoriteGamesListAdapter
            favoriteGamesListAdapter;
    private GamesListFragment
            gamesListFragment;
    private EncyclopediaSlidingPageFragment
            encyclopediaSlidingPageFragment;
    private ListView
            listView;
    private Comparator<HashMap<String, String>>
            comparatorListView;
    /**
     * The "_id" of the row clicked last. It stays null until the first item click, which
     * notifyNoteTextIsChanged relies on.
     */
    private String _idSelected;
    /**
     * Read once, when the fragment is constructed. screenHeight sets the step size of the
     * animations in runAnimationTitleText.
     */
    private int
            screenHeight = GlobalAdapter.currentContext.getResources().getDisplayMetrics().heightPixels,
            screenWidth = GlobalAdapter.currentContext.getResources().getDisplayMetrics().widthPixels;
    private InputMethodManager
            imm = (InputMethodManager) GlobalAdapter.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    /**
     * Holds references to rows of gamesListFragment.dataBaseList, not copies. onCreateView and
     * favoriteListHadChanged rebuild it.
     */
    public ArrayList<HashMap<String, String>>
            favoriteDataBaseList = new ArrayList<>();

    public ListView getListView() {
        return listView;
    }

    public void setGameListFragment(GamesListFragment gamesListFragment) {
        this.gamesListFragment = gamesListFragment;
    }

    public void setEncyclopediaSlidingPageFragment(EncyclopediaSlidingPageFragment encyclopediaSlidingPageFragment) {
        this.encyclopediaSlidingPageFragment = encyclopediaSlidingPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorite_games_list, null);

        // Cleared first because the view can be created again for the same fragment; without this,
        // rows would be added twice.
        favoriteDataBaseList.clear();
        // Every row must have a "favorite" key, or the equals call throws. Any value other than
        // "0" counts as favourite.
        for (HashMap<String, String> hashMap : gamesListFragment.dataBaseList)
            if (!hashMap.get("favorite").equals("0"))
                favoriteDataBaseList.add(hashMap);
        // Sorting is skipped until a comparator has been set.
        if (comparatorListView != null)
            Collections.sort(favoriteDataBaseList, comparatorListView);

        favoriteGamesListAdapter = new FavoriteGamesListAdapter(GlobalAdapter.currentContext, R.layout.simple_list_item, favoriteDataBaseList);
        // The row is found by matching the clicked item's visible text to "name", so every row
        // sharing that name is toggled. Unfavouriting the row that is checked sets the list to
        // full root height, which hides its open detail pane. Re-favouriting stores the value from
        // getMaxFavoriteCountToString as the row's "favorite".
        favoriteGamesListAdapter.setListenerIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = ((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.textView_simple_text)).getText().toString();
                for (HashMap<String, String> hash : favoriteDataBaseList)
                    if (hash.get("name").equals(nameText)) {
                        String _idElement = hash.get("_id");
                        if (DataBaseAdapter.isFavorite(_idElement)) {
                            hash.put("favorite", "0");
                            DataBaseAdapter.setFavorite(_idElement, false);
                            Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.s_delete_from_favorite), nameText),
                                    Toast.LENGTH_SHORT).show();
                            if (favoriteGamesListAdapter.getChecked() != null)
                                if (favoriteGamesListAdapter.getChecked().equals(_idElement))
                                    listView.getLayoutParams().height = rootView.getHeight();
                        } else {
                            DataBaseAdapter.setFavorite(_idElement, true);
                            hash.put("favorite", DataBaseAdapter.getMaxFavoriteCountToString());
                            Toast.makeText(GlobalAdapter.currentContext, String.format(getString(R.string.restored_from_favorite), nameText),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                // The favourites list is rebuilt only after the loop, so rows are not removed
                // while the loop is still iterating over them. The games list is then refreshed so
                // both views show the new value.
                favoriteListHadChanged();
                gamesListFragment.gamesListAdapter.notifyDataSetChanged();
                gamesListFragment.notifyElementInBlindMustChange();
            }
        });

        textGameTitle = (TextView) rootView.findViewById(R.id.textView_game_title);
        listView = (ListView) rootView.findViewById(R.id.listView_list_games);
        listView.setAdapter(favoriteGamesListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final TextView
                        textTitle = (TextView) view.findViewById(R.id.textView_simple_text);
                String
                        textInfoTitle = textTitle.getText().toString();

                // position indexes the adapter's arrayHashList, which is what this lookup reads.
                _idSelected = favoriteGamesListAdapter.arrayHashList.get(position).get("_id");

                favoriteGamesListAdapter.setChecked(_idSelected);
                favoriteGamesListAdapter.notifyDataSetChanged();
                DataBaseAdapter.incrementCountAccess(_idSelected);

                textGameTitle = (TextView) rootView.findViewById(R.id.textView_game_title);
                textGameTitle.setText(favoriteGamesListAdapter.arrayHashList.get(position).get("name"));
                textGameTitle.setBackgroundResource(R.color.colorTitleTextStrip);
                final TextView textGame = (TextView) rootView.findViewById(R.id.textView_game_text);
                textGame.setText(Html.fromHtml(favoriteGamesListAdapter.arrayHashList.get(position).get("text")));
                textGame.setMovementMethod(new ScrollingMovementMethod());
                final LockableScrollView scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView_game_text);
                scrollView.scrollTo(0, 0);

                // Lets a drag on the pane's content pull the pane down, which grows the list above
                // it. Positions add scrollView.getY(), so they stay in the parent's coordinates
                // while the pane moves. closeOpenLimit is twice the tab bar height: with a 48 px
                // bar it is 96, and a drag starts only when the list is at most 32 px tall and the
                // text is scrolled to the top.
                final View.OnTouchListener throwDownTextWindowListener = new View.OnTouchListener() {
                    private float yViewStart, yView, yTouch, yLast, yDown;
                    private boolean dragAllow = false;
                    float yDelta = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean consumed = true;
                        yView = scrollView.getY();
                        yTouch = event.getY() + yView;
                        final int closeOpenLimit = encyclopediaSlidingPageFragment.tabLayout.getHeight() * 2;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                yLast = yTouch;
                                yDown = yTouch;

                                //если полноэкранный просмотр открыт не весь
                                if (scrollView.getScrollY() > 0 || listView.getHeight() > closeOpenLimit / 3) {
                                    consumed = false;
                                    break;
                                }

                                dragAllow = true;
                                // Scrolling is turned off so the drag moves the pane instead of
                                // scrolling the text.
                                scrollView.setScrollingEnabled(false);
                                yViewStart = yView;
                                break;
                            }

                            case MotionEvent.ACTION_MOVE: {
                                yDelta = yTouch - yLast;
                                yLast = yTouch;

                                // An upward move before the pane has moved re-enables scrolling,
                                // so swiping up still scrolls the text.
                                if (yDelta < 0)
                                    if (yViewStart == yView && scrollView.getScrollY() == 0)
                                        scrollView.setScrollingEnabled(true);

                                if (dragAllow)
                                    changeListViewHeight(listView, (int) (yDelta));
                                else
                                    consumed = false;
                                break;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (dragAllow) {
                                    // Releasing after more than closeOpenLimit of downward travel,
                                    // with a last move that was not upward, closes the pane.
                                    // Anything else snaps it open again. With a limit of 96, a 150
                                    // px drag closes the pane and an 80 px drag reopens it.
                                    if (yTouch - yDown > closeOpenLimit && !(yDelta < 0))
                                        runAnimationTitleText("CLOSE", true);
                                    else if (yTouch - yDown <= closeOpenLimit || yDelta < 0)
                                        runAnimationTitleText("OPEN", true);
                                }
                                scrollView.setScrollingEnabled(true);
                                dragAllow = false;
                                break;

                            default:
                                consumed = false;
                        } // end switch

                        return consumed;
                    }
                };


                // Lets the title strip act as a handle. A tap that moves no more than 3 px on
                // either axis opens the pane. A drag resizes the list by each move's delta, and a
                // release after a drag lets the movement coast. Positions add the view's top and
                // left because the title moves along with the resize.
                textGameTitle.setOnTouchListener(
                        new View.OnTouchListener() {
                            long lastTimeMillis, deltaTime;
                            boolean gameTitleClick = false;
                            float xDown, yDown, yDelta;
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean
                                        consumed = true;
                                float
                                        yTouch = event.getY() + v.getTop();
                                float
                                        xTouch = event.getX() + v.getLeft();


                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        gameTitleClick = true;
                                        xDown = xTouch;
                                        yDown = yTouch;

                                        yLast = yTouch;
                                        xLast = xTouch;
                                        lastTimeMillis = System.currentTimeMillis();

                                        textGameTitle.setBackgroundResource(R.color.colorTitleTextStripDragged);
                                        break;
                                    }

                                    case MotionEvent.ACTION_MOVE: {
                                        yDelta = yTouch - yLast;
                                        deltaTime = System.currentTimeMillis() - lastTimeMillis;

                                        if (Math.abs(xTouch - xDown) > 3 || Math.abs(yTouch - yDown) > 3)
                                            gameTitleClick = false;

                                        xLast = xTouch;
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
                                        else
                                        {
                                            // Coasting posts one decaying resize for each scale
                                            // from 1 down to just above 0.1, shrinking by ×0.97
                                            // each time. That is 76 steps, each spaced deltaTime/4
                                            // apart. With yDelta 20 and deltaTime 16 ms, the first
                                            // step moves 5 px at 8 ms; the last one, at about 308
                                            // ms, truncates to 0.
                                            long dt = 1;
                                            for (double scale = 1; scale > 0.1; scale *= 0.97)
                                            {
                                                final double finalScale = scale;
                                                dt++;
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
                                } // end switch

                                return consumed;
                            }
                        }
                );


                //добавление заметки
                noteText = (EditText) rootView.findViewById(R.id.editText_note_text);
                final Button saveNote = (Button) rootView.findViewById(R.id.button_save_note);
                final Button cancelNote = (Button) rootView.findViewById(R.id.button_cancel_note);

                // Each item click resets the note area to read-only: keyboard hidden, save and
                // cancel hidden, and the note reloaded for the new selection.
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
                // Edit mode swaps in a touch listener that returns false, so taps in the note
                // place the cursor instead of dragging the pane. It then shows save and cancel and
                // forces the keyboard open.
                editTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editTextButton.setVisibility(Button.INVISIBLE);
                        noteText.setCursorVisible(true);
                        noteText.setFocusableInTouchMode(true);
                        noteText.setFocusable(true);
                        noteText.requestFocus();

                        noteText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });

                        saveNote.setVisibility(Button.VISIBLE);
                        saveNote.setClickable(true);
                        // Saves to the database and to the row in memory, stamping "noteAddTime"
                        // in epoch milliseconds. It then restores read-only mode and the drag
                        // listener, and tells the games list to refresh.
                        saveNote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                                noteText.setFocusable(false);
                                noteText.setCursorVisible(false);

                                DataBaseAdapter.setNoteById(_idSelected, noteText.getText().toString());
                                // The note is also written into the in-memory row of the open game.
                                for (HashMap<String, String> row : favoriteDataBaseList)
                                    if (_idSelected.equals(row.get("_id"))) {
                                        row.put("note", noteText.getText().toString());
                                        row.put("noteAddTime", Long.toString(System.currentTimeMillis()));
                                    }
                                Toast.makeText(GlobalAdapter.currentContext, R.string.note_add, Toast.LENGTH_SHORT).show();

                                saveNote.setVisibility(Button.INVISIBLE);
                                cancelNote.setVisibility(Button.INVISIBLE);
                                editTextButton.setVisibility(Button.VISIBLE);
                                saveNote.setClickable(false);
                                cancelNote.setClickable(false);
                                noteText.clearFocus();
                                noteText.setOnTouchListener(throwDownTextWindowListener);
                                gamesListFragment.notifyElementInBlindMustChange();
                            }
                        });

                        cancelNote.setVisibility(Button.VISIBLE);
                        cancelNote.setClickable(true);
                        // Cancelling reloads the stored note, which discards the edits, and
                        // restores read-only mode and the drag listener.
                        cancelNote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                                noteText.setFocusable(false);
                                noteText.setCursorVisible(false);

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

                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });



                // The same drag listener goes on every part of the pane, so a drag that starts
                // anywhere in it can pull the pane down.
                Space spaceAfterEditButton = (Space) rootView.findViewById(R.id.Space_space_after_edit_button);
                spaceAfterEditButton.setOnTouchListener(throwDownTextWindowListener);
                noteText.setOnTouchListener(throwDownTextWindowListener);
                textGame.setOnTouchListener(throwDownTextWindowListener);
                scrollView.getChildAt(0).setOnTouchListener(throwDownTextWindowListener);

                // With changeStatePos false, the pane opens only if the list is still more than
                // three quarters of the root height.
                runAnimationTitleText("OPEN", false);
            }
        });

        return rootView;
    }

    /**
     * Reloads the visible note from the database. It does nothing before the view exists or before
     * any row has been selected.
     */
    public void notifyNoteTextIsChanged() {
        if (noteText != null && _idSelected != null)
            noteText.setText(DataBaseAdapter.getNoteById(_idSelected));
    }

    /**
     * Sorts straight away, so this works before the view exists. A null comparator makes
     * Collections.sort use natural ordering, which throws ClassCastException for HashMap rows once
     * there are two or more.
     */
    public void setComparatorListView(Comparator<HashMap<String, String>> comparatorListView) {
        this.comparatorListView = comparatorListView;
        Collections.sort(favoriteDataBaseList, this.comparatorListView);
        if (favoriteGamesListAdapter != null)
            favoriteGamesListAdapter.notifyDataSetChanged();
    }

    public Comparator<HashMap<String, String>> getComparatorListView() {
        return this.comparatorListView;
    }

    /**
     * Rebuilds the favourites from the games list. This needs onCreateView to have run first, and
     * needs a comparator to be set.
     */
    public void favoriteListHadChanged() {
        favoriteDataBaseList.clear();
        for (HashMap<String, String> hashMap : gamesListFragment.dataBaseList)
            if (!hashMap.get("favorite").equals("0"))
                favoriteDataBaseList.add(hashMap);
        Collections.sort(favoriteDataBaseList, comparatorListView);
        favoriteGamesListAdapter.notifyDataSetChanged();


        // count is non-zero only if the selected row is still a favourite and the adapter has a
        // checked row. Otherwise the list is set to full root height, which hides the pane.
        int count = 0;
        for (HashMap<String, String> map : favoriteDataBaseList) {
            String _idElement = map.get("_id");
            if (favoriteGamesListAdapter.getChecked() != null && _idSelected.equals(_idElement))
                count++;
        }
        if (count == 0)
            listView.getLayoutParams().height = rootView.getHeight();
    }

    /**
     * Collapses the search view, then closes the pane. The caller gets false when the pane was
     * already closed.
     */
    public boolean onBackDown()
    {
        encyclopediaSlidingPageFragment.getSearchView().clearFocus();
        encyclopediaSlidingPageFragment.getSearchView().setIconified(true);
        return runAnimationTitleText("CLOSE", true);
    }

    /**
     * Resizes the list, keeping its height between 0 and the root height minus the title height.
     * With a root of 1000 and a title of 100, the maximum is 900: 880 + 50 is clamped to 900, and
     * 20 − 50 is clamped to 0.
     */
    private void changeListViewHeight(ListView listView, int deltaHeight) {  //изменить высоту листа с названиями
        int maxHeightListView = rootView.getHeight() - textGameTitle.getHeight();
        int minHeightListView = 0;

        // MATCH_PARENT is -1, so it is replaced by the real maximum before any arithmetic.
        if (listView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) //match_parent == -1
            listView.getLayoutParams().height = maxHeightListView;

        //уменьшение/увеличение высоты
        int prepareHeightPos = listView.getLayoutParams().height + deltaHeight;

        // A height above the maximum that was set elsewhere, such as rootView.getHeight(), is
        // pulled back to the maximum on the next call, even with a delta of 0.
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
     * "open" (case-insensitive) shrinks the list to 0, revealing the pane; any other action grows
     * it to the maximum, hiding the pane. One resize is posted every 5 ms for each screenHeight/36
     * px of distance, and each resize moves screenHeight/35 px. A final post then sets the exact
     * end height.
     */
    public boolean runAnimationTitleText(String actionType, boolean changeStatePos) { //анимированное сворачивание окна с текстом
        boolean actionDone = true;
        final int maxHeightListView = rootView.getHeight() - textGameTitle.getHeight();
        switch (actionType.toLowerCase()) {
            case "open": {
                // changeStatePos true forces the opening; otherwise it runs only from a nearly
                // full-height list.
                if (listView.getHeight() > rootView.getHeight() * 3 / 4 || changeStatePos) {
                    int deltaTime = -5;
                    final int speed = screenHeight / 35;
                    // With a screen height of 1800 and a list of 900, steps are counted in 50 px
                    // but each resize shrinks by 51. That gives 18 posts at 0–85 ms, and height 0
                    // is set at 90 ms.
                    for (int i = listView.getHeight(); i > 0; i -= screenHeight / 36) {
                        Handler handler = new Handler();
                        Runnable scrollRunnable = new Runnable() {
                            @Override
                            public void run() {
                                changeListViewHeight(listView, -speed);
                            }
                        };
                        deltaTime += 5;
                        handler.postDelayed(scrollRunnable, deltaTime);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.getLayoutParams().height = 0;
                            listView.requestLayout();
                        }
                    }, deltaTime + 5);
                }
                break;
            }

            default: {
                // The default branch returns false when the list is already at full height (or
                // still MATCH_PARENT, as inflated); onBackDown passes that result on, so false
                // there means nothing was closed.
                if (listView.getLayoutParams().height == maxHeightListView
                        || listView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    actionDone = false;
                    break;
                }
                int deltaTime = -5;
                final int speed = screenHeight / 35;
                // Closing mirrors opening, counting up from the current height. From 0 to a
                // maximum of 900 on an 1800 px screen, it posts 18 growth steps and sets 900 at 90
                // ms.
                for (int i = listView.getHeight(); i < maxHeightListView; i += screenHeight / 36) {
                    Handler handler = new Handler();
                    Runnable scrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            changeListViewHeight(listView, speed);
                        }
                    };
                    deltaTime += 5;
                    handler.postDelayed(scrollRunnable, deltaTime);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.getLayoutParams().height = maxHeightListView;
                        listView.requestLayout();
                    }
                }, deltaTime + 5);
            }
        }
        // This is false only when the pane was already closed, and true in every other case.
        return actionDone;
    }
}
