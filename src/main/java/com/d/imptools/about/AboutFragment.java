/*
 * Inflates the About page and wires its drawer icon to open MainActivity's navigation drawer from
 * the start edge. It fills the version line from the installed package's versionName through the
 * version_s format string.
 */
package com.d.imptools.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.d.imptools.MainActivity;
import com.d.imptools.R;

/**
 * The About section: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about, container, false);
        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).drawer.openDrawer(Gravity.START);
            }
        });
        // Stays empty if the package manager cannot find this package, so the line still shows the
        // format with a blank version.
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) rootView.findViewById(R.id.textView_about_version)).setText(String.format(getString(R.string.version_s), version));
        return rootView;
    }
}
