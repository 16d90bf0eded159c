/*
 * Shows one draggable row per suggestion category and fills each row with HTML text from
 * DataAdapter.getNextSuggestion. The row order lives in suggestionsPlatePosition, a list of
 * key/name maps. It is read from a private file when the view is first built, rebuilt from
 * DataAdapter's parallel key and name arrays when no usable file exists, and saved on a worker
 * thread after every drag swap. Each row finds its key again through its visible title, so titles
 * and SUGGESTIONS_NAMES must stay in step.
 */
package com.d.imptools.utilities.generator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.melnykov.fab.FloatingActionButton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SuggestionGeneratorFragment extends Fragment {
    private DataAdapter dataAdapter = new DataAdapter();
    private DragLinearLayout dragLinearLayout;
    private final String SUGGESTION_KEY = "SUGGESTION_KEY";
    private final String SUGGESTION_NAME = "SUGGESTION_NAME";
    private HashMap<String, HashMap<String, String>> suggestionsOrder = new HashMap<>();
    private ArrayList<HashMap<String, Object>> suggestionsViews = new ArrayList<>();
    /**
     * Display order of the categories: entry i holds the key and name of row i in
     * dragLinearLayout. It is null until onCreateView loads or builds it, and swaps and saves both
     * lock this fragment.
     */
    private ArrayList<HashMap<String, String>> suggestionsPlatePosition;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // The view is built once, so later calls, such as when the pager recreates this page, get
        // the same rows with their current text.
        if (rootView != null) return rootView;
        getSuggestionsPlatePositionFromDisk();
        // Null means no usable saved order: the file was absent or unreadable, or it had a
        // different entry count. The default pairs KEYS[i] with NAMES[i], so SUGGESTIONS_NAMES
        // needs at least as many entries as SUGGESTIONS_KEYS.
        if (suggestionsPlatePosition == null) {
            suggestionsPlatePosition = new ArrayList<>();
            for (int i = 0; i < DataAdapter.SUGGESTIONS_KEYS.length; i++) {
                HashMap<String, String> hash = new HashMap<>();
                hash.put(SUGGESTION_KEY, DataAdapter.SUGGESTIONS_KEYS[i]);
                hash.put(SUGGESTION_NAME, DataAdapter.SUGGESTIONS_NAMES[i]);
                suggestionsPlatePosition.add(hash);
            }

        }

        // Names are re-read from the current SUGGESTIONS_NAMES by each entry's key, so a saved key
        // found at KEYS[3] gets NAMES[3]. Every saved key must still be in SUGGESTIONS_KEYS,
        // because indexOf would give -1 and the array read would throw.
        for (HashMap<String, String> hash : suggestionsPlatePosition) {
            hash.put(SUGGESTION_NAME, DataAdapter.SUGGESTIONS_NAMES[Arrays.asList(DataAdapter.SUGGESTIONS_KEYS).indexOf(hash.get(SUGGESTION_KEY))]);
        }

        rootView = layoutInflater.inflate(R.layout.suggestion_generator, null);
        dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_container_suggestions_generator);
        dragLinearLayout.setContainerScrollView((ScrollView) rootView.findViewById(R.id.scrollView_suggestion_generator));

        // Swaps the two entries so the list keeps matching the on-screen order, then saves off the
        // UI thread; the save method is synchronized so two quick swaps do not write the file at
        // once, and the swap takes the same lock so a save never sees it half done.
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, final int firstPosition, View secondView, final int secondPosition) {
                synchronized (SuggestionGeneratorFragment.this) {
                    HashMap<String, String> hash1 = suggestionsPlatePosition.get(firstPosition);
                    HashMap<String, String> hash2 = suggestionsPlatePosition.get(secondPosition);
                    suggestionsPlatePosition.set(firstPosition, hash2);
                    suggestionsPlatePosition.set(secondPosition, hash1);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveSuggestionsPlatePositionOnDisk();
                    }
                }).start();
            }
        });

        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_suggestion_generator);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAllTextFields();
            }
        });
        // Rows are added in list order, so child i of dragLinearLayout matches entry i of
        // suggestionsPlatePosition, which the swap listener relies on.
        for (int i = 0; i < suggestionsPlatePosition.size(); i++) {
            final RelativeLayout simpleSuggestionsGeneratorItem = (RelativeLayout) layoutInflater.inflate(R.layout.simple_suggestion_generator_item, null);
            final TextView textViewTitle = (TextView) simpleSuggestionsGeneratorItem.findViewById(R.id.textView_title);
            final TextView textViewSuggestionText = (TextView) simpleSuggestionsGeneratorItem.findViewById(R.id.textView_suggestion_text);
            final ImageView iconDrag = (ImageView) simpleSuggestionsGeneratorItem.findViewById(R.id.imageView_icon_drag);
            LinearLayout linearLayout = (LinearLayout) simpleSuggestionsGeneratorItem.findViewById(R.id.linearLayout_container_suggestion_text);
            textViewTitle.setText(suggestionsPlatePosition.get(i).get(SUGGESTION_NAME));
            dragLinearLayout.addDragView(simpleSuggestionsGeneratorItem, iconDrag);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key comes from the visible title: the title's index in SUGGESTIONS_NAMES
                    // picks the key at the same index in SUGGESTIONS_KEYS. With two equal names,
                    // indexOf would return the first match for both rows.
                    textViewSuggestionText.setText(Html.fromHtml(dataAdapter.getNextSuggestion(DataAdapter.SUGGESTIONS_KEYS[Arrays.asList(DataAdapter.SUGGESTIONS_NAMES).indexOf(textViewTitle.getText().toString())])));
                }
            });
        }
        // Fills every row once so none starts empty.
        refreshAllTextFields();
        return rootView;
    }

    private void refreshAllTextFields() {
        // Walks the rows in their current on-screen order and uses the same title-to-key lookup as
        // a single-row tap.
        for (int i = 0; i < dragLinearLayout.getChildCount(); i++) {
            TextView textViewSuggestionText = (TextView) dragLinearLayout.getChildAt(i).findViewById(R.id.textView_suggestion_text);
            TextView textViewTitle = (TextView) dragLinearLayout.getChildAt(i).findViewById(R.id.textView_title);
            textViewSuggestionText.setText(Html.fromHtml(dataAdapter.getNextSuggestion(DataAdapter.SUGGESTIONS_KEYS[Arrays.asList(DataAdapter.SUGGESTIONS_NAMES).indexOf(textViewTitle.getText().toString())])));
        }
    }

    /**
     * Writes the whole order list with Java serialization, replacing any earlier file. It runs on
     * a background thread, so an error is shown through the UI thread.
     */
    private synchronized void saveSuggestionsPlatePositionOnDisk() {
        try (FileOutputStream os = GlobalAdapter.currentContext.openFileOutput("suggestionsPlatePosition", Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(os)) {
            objectOutputStream.writeObject(suggestionsPlatePosition);
            objectOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            GlobalAdapter.showToast(R.string.imput_output_error);
        }
    }

    /**
     * Runs on the calling thread, here the UI thread from onCreateView. The field is assigned only
     * after readObject returns, so any exception leaves its earlier value, which is null on first
     * load. A missing file, as on first run, shows nothing.
     */
    private synchronized void getSuggestionsPlatePositionFromDisk() {
        try (FileInputStream fs = GlobalAdapter.currentContext.openFileInput("suggestionsPlatePosition");
             ObjectInputStream objectInputStream = new ObjectInputStream(fs)) {
            suggestionsPlatePosition = (ArrayList<HashMap<String, String>>) objectInputStream.readObject();
            // A saved list whose length differs from SUGGESTIONS_KEYS, say 5 entries when the
            // array now has 6, is dropped so onCreateView rebuilds the default order.
            if (suggestionsPlatePosition.size() != DataAdapter.SUGGESTIONS_KEYS.length) {
                suggestionsPlatePosition = null;
            }
        } catch (FileNotFoundException e) {
        } catch (ClassNotFoundException e) {
            Toast.makeText(GlobalAdapter.currentContext, R.string.imput_output_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(GlobalAdapter.currentContext, R.string.imput_output_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
