/*
 * Hosts four utility screens in a ViewPager with a TabLayout and adds an icon that opens the host
 * activity's navigation drawer. Each page fragment is created once as a field, so the pager gets
 * the same instance every time it asks for a position. The pager opens on position 1, the
 * suggestion generator.
 */
package com.d.imptools.utilities.slidingTabs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.d.imptools.utilities.bits.BitsFragment;
import com.d.imptools.utilities.generator.SuggestionGeneratorFragment;
import com.d.imptools.utilities.sounds.SoundsFragment;
import com.d.imptools.utilities.timer.TimerFragment2;

public class UtilitiesSlidingPageFragment extends Fragment {
    private View rootView;
    private SuggestionGeneratorFragment suggestionGeneratorFragment = new SuggestionGeneratorFragment();
    private SoundsFragment soundsFragment = new SoundsFragment();
    private BitsFragment bitsFragment = new BitsFragment();
    private TimerFragment2 timerFragment = new TimerFragment2();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.utilities_sliding_tabs, container, false);
        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be MainActivity; its drawer is opened from the start edge.
                MainActivity mainActivity = (MainActivity) getContext();
                mainActivity.drawer.openDrawer(Gravity.START);
            }
        });

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.TabLayout_tabs);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.ViewPager_content);
        // The child fragment manager nests the pages under this fragment rather than under the
        // activity.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);
        return rootView;
    }

    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles follow the same order as getItem's positions. getString needs this fragment
         * attached, which holds because the adapter is made in onCreateView.
         */
        private String tabTitles[] = new String[]{
                getString(R.string.Timer),
                getString(R.string.Randomizer),
                getString(R.string.Sounds),
                getString(R.string.Bits)};

        public SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Four titles give four pages, and the pager asks only for positions below this count.
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the timer, 1 the suggestion generator, 2 sounds and 3 bits.
            return (position == 0) ? timerFragment :
                    (position == 1) ? suggestionGeneratorFragment :
                            (position == 2) ? soundsFragment :
                                    (position == 3) ? bitsFragment :
                                            null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
