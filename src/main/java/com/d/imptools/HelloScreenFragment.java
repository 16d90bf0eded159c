package com.d.imptools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The splash screen shown while MainActivity's start-up thread builds the sections.
 */
public class HelloScreenFragment extends Fragment {
    private TextView textLoading;
    /**
     * Kept so that a view created after the text was set still shows it.
     */
    private String textLoadingValue = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hello_screen, container, false);
        textLoading = (TextView) rootView.findViewById(R.id.textView_loading);
        textLoading.setText(textLoadingValue);
        return rootView;
    }

    /**
     * Called from the start-up thread: the text is kept and shown on the UI thread.
     */
    public void setTextLoading(final String text) {
        // Stored before posting, so the newest text wins whether the view exists yet or not.
        textLoadingValue = text;
        GlobalAdapter.currentContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No view yet: onCreateView shows textLoadingValue when the view is made.
                if (textLoading != null) textLoading.setText(text);
            }
        });
    }
}
