package com.d.imptools.improvisers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d.imptools.MainActivity;
import com.d.imptools.R;

/**
 * Encyclopedia list of all persons. The inflated view is kept and reused when the fragment returns
 * from the back stack.
 */
public class PersonsFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returning the cached view avoids reloading assets and rebuilding the adapter after
        // popBackStack. A view built in an earlier activity (the phone was turned) is rebuilt, as
        // its adapter opens pages on the activity it was built in.
        if (rootView != null && rootView.getContext() == getContext())
            return rootView;

        rootView = inflater.inflate(R.layout.persons_enciklopedia, null);

        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).drawer.openDrawer(Gravity.START);
            }
        });

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.RecycleView_persons);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        try {
            // An IOException from asset loading is logged and leaves the list with no adapter.
            RVAdapter personsAdapter = new RVAdapter(getContext(), Methods.getPersonData(getContext()));
            rv.setAdapter(personsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
