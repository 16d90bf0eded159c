/*
 * Fragment whose view is only the inflated settings layout; no parent is passed to inflation, so
 * the layout's root layout parameters are not applied.
 */
package com.d.imptools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, null);
        return rootView;
    }
}
