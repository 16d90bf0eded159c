package com.d.imptools.encyclopedia;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.d.imptools.improvisers.PersonsFragment;

import java.util.Comparator;
import java.util.HashMap;

/**
 * The encyclopedia section: a search bar over the tabs of all games, favourite games and
 * improvisers. Like the utilities section, it builds its tab fragments once and reuses them.
 */
public class EncyclopediaSlidingPageFragment extends Fragment {
    public TabLayout tabLayout;
    private View rootView;
    private ViewPager viewPager;
    private SearchView searchView;
    /**
     * The tabs are made once with this fragment, and every pager built in onCreateView hands out
     * these same instances, so their lists and filter carry over.
     */
    private GamesListFragment gamesListFragment = new GamesListFragment();
    private FavoriteGamesListFragment favoriteGamesListFragment = new FavoriteGamesListFragment();
    private PersonsFragment personsFragment = new PersonsFragment();

    public EncyclopediaSlidingPageFragment() {
        // Links the two game tabs to each other and to this fragment before any view exists. They
        // use these links to update each other and to reach the search view.
        gamesListFragment.setFavoriteGamesListFragment(favoriteGamesListFragment);
        gamesListFragment.setEncyclopediaSlidingPageFragment(this);
        favoriteGamesListFragment.setGameListFragment(gamesListFragment);
        favoriteGamesListFragment.setEncyclopediaSlidingPageFragment(this);
        // Favourites are listed in the order they were marked: a favorite value is that order.
        favoriteGamesListFragment.setComparatorListView(new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                // Values are parsed as integers, so "10" sorts after "9", which a string compare
                // would not do. Every favorite value must be a decimal number.
                return Integer.valueOf(lhs.get(DataBaseAdapter.COLUMN_FAVORITE))
                        .compareTo(Integer.valueOf(rhs.get(DataBaseAdapter.COLUMN_FAVORITE)));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.encyclopedia_sliding_tabs, container, false);
        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getContext();
                mainActivity.drawer.openDrawer(Gravity.START);
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.TabLayout_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.ViewPager_content);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle, not to
        // the activity's.
        viewPager.setAdapter(new EncyclopediaPagerAdapter(getChildFragmentManager()));
        // The tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // A new search view starts empty, so the games list drops the filter of the old one.
        gamesListFragment.setNameFilter("");
        searchView = (SearchView) rootView.findViewById(R.id.searchView_games);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because filtering already ran as the text
                // changed.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters again. Clearing the text shows all games but leaves the
                // current tab open.
                gamesListFragment.setNameFilter(newText);
                // The search filters the games tab, so a query brings it to the front.
                if (newText.length() > 0)
                    viewPager.setCurrentItem(0);
                return true;
            }
        });
        return rootView;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Passes Back to the open games list. Returns false when this section is not on screen (an
     * improviser's page covers it) or the improvisers tab is open, so the press goes on to the
     * back stack.
     */
    public boolean onBackDown() {
        if (!isResumed() || !isVisible())
            return false;
        // Positions follow getItem: 0 is all games, 1 is favourites, 2 is improvisers.
        switch (viewPager.getCurrentItem()) {
            case 0:
                return gamesListFragment.onBackDown();
            case 1:
                return favoriteGamesListFragment.onBackDown();
            default:
                return false;
        }
    }

    class EncyclopediaPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read when the adapter is made in onCreateView, while the fragment is attached and
         * getString can work.
         */
        private String tabTitles[] = new String[]{
                getString(R.string.encyclopedia_tab_games),
                getString(R.string.encyclopedia_tab_favorites),
                getString(R.string.encyclopedia_tab_improvisers)};

        public EncyclopediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances every time, never new ones.
            return (position == 0) ? gamesListFragment :
                    (position == 1) ? favoriteGamesListFragment :
                            personsFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
