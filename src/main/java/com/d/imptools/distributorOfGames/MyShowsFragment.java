/*
 * Keeps a list of improv shows, each a list of games stored as string maps. It loads the list from
 * the private file "shows" when the fragment is constructed and rewrites the whole file on a
 * background thread after each change. The view shows every show as a draggable card listing its
 * games, per-improviser game counts and buttons that delete the show or open the edit or
 * distribution screens, while the add button opens the creation screen. Drag swaps, the delete
 * dialog, addShow and updateShow each edit the list under the fragment's lock, and
 * notifyShowNamesHasChanged builds the cards from the list in list order, which the swap listener
 * relies on.
 */
package com.d.imptools.distributorOfGames;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MyShowsFragment extends Fragment {

    private View rootView;
    /**
     * Holds one card per element of shows, in the same order; notifyShowNamesHasChanged fills it,
     * so it must be set before that method runs.
     */
    DragLinearLayout linearLayoutContainerShowNames;
    /**
     * Each inner list is one show and each map one game, read below through the keys SHOW_NAME,
     * GAME_NAME, PLAYER_COUNT, PLAYERS_NAME and GAME_NOTE. getArrayListFromDisk replaces this list
     * wholesale when the file can be read.
     */
    private ArrayList<ArrayList<HashMap<String,String>>> shows = new ArrayList<>();

    public MyShowsFragment() {
        // Loading happens before any view exists, so GlobalAdapter.currentContext must already be
        // set when the fragment is created. Without a file the list stays empty.
        getArrayListFromDisk();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_shows, null);

        rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).drawer.openDrawer(GravityCompat.START);
            }
        });

        ImageView iconAddShow = (ImageView)rootView.findViewById(R.id.imageView_icon_add_show);
        iconAddShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = GlobalAdapter.currentContext.getSupportFragmentManager().beginTransaction();
                ShowCreateFragment showCreateFragment = new ShowCreateFragment();
                transaction.replace(R.id.main_fragment, showCreateFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adding to the back stack lets the back button return to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        linearLayoutContainerShowNames = (DragLinearLayout)rootView.findViewById(R.id.dragLinearLayout_container_show_names);
        linearLayoutContainerShowNames.setOnViewSwapListener(
                new DragLinearLayout.OnViewSwapListener() {
                    @Override
                    public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                        // The swap listener reports positions in the container, and these must
                        // match indexes in shows. That holds because the views are added in list
                        // order. The list is changed under the lock that saveArrayListToDisk
                        // holds, so a save never serializes it halfway through a change.
                        synchronized (MyShowsFragment.this) {
                            // Example: swapping positions 0 and 2 turns shows [A,B,C] into
                            // [C,B,A], matching the new card order.
                            ArrayList<HashMap<String,String>> showFirst = shows.get(firstPosition);
                            ArrayList<HashMap<String,String>> showSecond = shows.get(secondPosition);
                            shows.set(firstPosition,showSecond);
                            shows.set(secondPosition,showFirst);
                        }
                        // The file write runs off the main thread. saveArrayListToDisk takes the
                        // same lock, so it waits until the swap above has finished.
                        new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       saveArrayListToDisk();
                                   }
                               }).start();
                    }
                });
        ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollView_game_text);
        linearLayoutContainerShowNames.setContainerScrollView(scrollView);
        // Runs only after the container is found and set up, since the rebuild adds cards to it.
        notifyShowNamesHasChanged();
        return rootView;
    }

    /**
     * Replaces lastShow with newShow at the same index, or deletes lastShow when newShow is empty.
     * The index is found through indexOf, which compares game maps by equals, and lastShow must be
     * present. The index is taken before the removal so the insert lands where the old show was.
     * Example: with [A,B,C], updateShow(B2,B) gives [A,B2,C] and updateShow(empty,B) gives [A,C].
     */
    public void updateShow(ArrayList<HashMap<String,String>> newShow, ArrayList<HashMap<String,String>> lastShow){
         synchronized (this) {
             int index = shows.indexOf(lastShow);
             shows.remove(lastShow);
             if(newShow.size()>0){
                 shows.add(index,newShow);
             }
         }
         notifyShowNamesHasChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveArrayListToDisk();
            }
        }).start();
    }

    public void addShow(ArrayList<HashMap<String,String>> show){
        // A new non-empty show goes to the top at index 0. An empty one is not added, but the
        // cards are still rebuilt and saved.
        if(show.size()>0){
            synchronized (this) {
                shows.add(0,show);
            }
        }
        notifyShowNamesHasChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveArrayListToDisk();
            }
        }).start();
    }

    /**
     * Builds one card per show, then saves the list. With an empty list, the container is left as
     * it is.
     */
    public void notifyShowNamesHasChanged(){
       if(shows.size()>0) {
            linearLayoutContainerShowNames.removeAllViews();
        }
        for (final ArrayList<HashMap<String, String>> show : shows) {
            final View simpleShowItem = GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_show_item,null);
            TextView textViewNameShow = (TextView)simpleShowItem.findViewById(R.id.textView_name_show);
            // The card title is the SHOW_NAME of the show's first game, so each listed show needs
            // at least one game; addShow and updateShow only insert non-empty shows.
            textViewNameShow.setText(show.get(0).get("SHOW_NAME"));
            LinearLayout describeShowContainer = (LinearLayout)simpleShowItem.findViewById(R.id.linearLayout_container_games);
            // getColor returns an ARGB int. For an opaque color, toHexString gives eight hex
            // digits, and dropping the first two leaves the RRGGBB value the font tag below needs.
            String colorGameName = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorTextGame)).substring(2);

            ImageView iconDelete = (ImageView)simpleShowItem.findViewById(R.id.imageView_icon_delete_show);
            iconDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name in the message is read from the title view found through the tapped
                    // icon's parent, so the icon must sit directly in the LinearLayout that holds
                    // that title.
                    new AlertDialog.Builder(GlobalAdapter.currentContext)
                            .setMessage(String.format(getString(R.string.are_you_sure_want_delete_entry), ((TextView)((LinearLayout) v.getParent()).findViewById(R.id.textView_name_show)).getText().toString()))
                            .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The card and the list entry are removed together, which
                                    // keeps card positions equal to list indexes for later swaps.
                                    // remove drops the first show equal to this one.
                                    linearLayoutContainerShowNames.removeDragView(simpleShowItem);
                                    synchronized (MyShowsFragment.this) {
                                        shows.remove(show);
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveArrayListToDisk();
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(R.string.Cancel,null)
                            .setCancelable(true)
                            .show();
                }
            });
            ImageView iconEdit = (ImageView)simpleShowItem.findViewById(R.id.imageView_icon_edit_show);
            iconEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = GlobalAdapter.currentContext.getSupportFragmentManager().beginTransaction();
                    ShowCreateFragment showCreateFragment = new ShowCreateFragment();
                    // The editor receives the very list object held in shows.
                    showCreateFragment.startEdit(show);
                    transaction.replace(R.id.main_fragment, showCreateFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            ImageView iconDistributor = (ImageView)simpleShowItem.findViewById(R.id.imageView_icon_distribute);
            iconDistributor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = GlobalAdapter.currentContext.getSupportFragmentManager().beginTransaction();
                    DistributorImprovisersFragment distributorImprovisersFragment = new DistributorImprovisersFragment();
                    distributorImprovisersFragment.setData(show,null);
                    transaction.replace(R.id.main_fragment, distributorImprovisersFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            // Games are numbered from 1 in their titles, as in "1) Name: ".
            int gameNumber = 0;
            for (HashMap<String,String> game :show){
                LinearLayout linearLayoutGame = (LinearLayout)GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_game_item_inside_show,null);
                TextView textViewGameName =(TextView)linearLayoutGame.findViewById(R.id.textView_game_name);
                TextView textViewPlayersName =(TextView)linearLayoutGame.findViewById(R.id.textView_players_name) ;
                TextView textViewNote = (TextView)linearLayoutGame.findViewById(R.id.textView_game_note);

                textViewGameName.setText(Html.fromHtml((++gameNumber)+ ") "+"<font color=\"#" + colorGameName + "\">" + game.get("GAME_NAME") + "</font>"+":"+" "));
                // freeSlots is computed only when PLAYER_COUNT is all digits, as PLAYER_COUNT
                // minus the value ShowCreateFragment.getPlayersByString returns for the names.
                // Otherwise it stays 0.
                int freeSlots = 0;
                if(game.get("PLAYER_COUNT").toLowerCase().matches("\\d+")){
                    freeSlots = Integer.parseInt(game.get("PLAYER_COUNT"))-ShowCreateFragment.getPlayersByString(game.get("PLAYERS_NAME"));
                }
                // There are four cases. With no names, a count of only non-digit characters gives
                // plays_all and a number gives plays_n with that number. With names, freeSlots 0
                // shows the names alone, and any other value uses the play_n_and_few_more plural
                // filled with freeSlots and the names.
                textViewPlayersName.setText(game.get("PLAYERS_NAME").equals("")
                        ? ((game.get("PLAYER_COUNT").toLowerCase().matches("\\D+"))
                            ? getString(R.string.plays_all)
                            : String.format(getString(R.string.plays_n),Integer.parseInt(game.get("PLAYER_COUNT"))))
                        : freeSlots == 0
                            ? game.get("PLAYERS_NAME")
                            : String.format(getResources().getQuantityString(R.plurals.play_n_and_few_more, freeSlots), freeSlots, game.get("PLAYERS_NAME")));
                // An empty note's view is removed from the row rather than left blank.
                if(game.get("GAME_NOTE").equals("")){
                    linearLayoutGame.removeView(textViewNote);
                }else{
                    textViewNote.setText(game.get("GAME_NOTE"));
                }
                describeShowContainer.addView(linearLayoutGame);
            }
            // The card can be dragged only by its drag icon, passed here as the handle.
            linearLayoutContainerShowNames.addDragView(simpleShowItem, simpleShowItem.findViewById(R.id.imageView_icon_drag));


            //всё ниже - считается статистика по шоу - какой имп, в скольких играх.. все игры которые он потенциально может играть.
           String statistics = "";
           statistics +=String.format(getResources().getQuantityString(R.plurals.all_n_games,show.size()),show.size())+"\n";
           // slotCount sums the numeric player counts. massGameCount counts games whose
           // PLAYER_COUNT has only non-digit characters, and each improviser is later credited
           // with all of those.
           int slotCount = 0;
           int massGameCount = 0;
           HashMap<String,Integer> playersCountGameHash = new HashMap<>();

            for (HashMap<String,String> game :show){
               if(game.get("PLAYER_COUNT").toLowerCase().matches("\\D+")){
                   massGameCount++;
               }else{
                   slotCount +=Integer.parseInt(game.get("PLAYER_COUNT"));
               }
                // This splits on every character that is not a letter of any alphabet, a digit, an
                // underscore, an apostrophe or a hyphen. Commas, spaces and similar separators all
                // yield names, and consecutive separators yield empty strings, which the check
                // below skips.
                String[] playersName = game.get("PLAYERS_NAME").split(ShowCreateFragment.splitPattern);

               //нужен поиск только если в поле нет слов из шаблона "играют N игроков"
               if(!game.get("PLAYERS_NAME").toLowerCase().matches(getString(R.string.plays_n))){
                   for(String name: playersName){
                       // имя не должно быть пустым, не должно быть слов из списка или слов из строки с шаблоном
                       if(name.length()>0 && !name.toLowerCase().equals(getResources().getStringArray(R.array.spinnerInSimpleGameItem)[0]) && !name.toLowerCase().equals(getString(R.string.plays_n).split(" ")[0].toLowerCase())){
                           // Names are normalized to one initial capital, so "anna" and "ANNA"
                           // count under one key, "Anna".
                           name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                           playersCountGameHash.put(name,playersCountGameHash.get(name)==null?1:playersCountGameHash.get(name)+1);
                       }
                   }
               }
           }
            // The plural form is chosen by slotCount, while the format receives massGameCount and
            // then slotCount.
            statistics +=String.format(getResources().getQuantityString(R.plurals.all_slots_n_without, slotCount),massGameCount,slotCount)+"\n";
            // HashMap iteration order is unspecified, so improviser lines may appear in any order.
            for(String name : playersCountGameHash.keySet()){
                // Example: take three games, the first with count "3" and names "anna, Bob", the
                // second with a non-digit count and no names, and the third with count "2" and
                // name "ANNA". If no name is filtered out, this gives slotCount 5, massGameCount
                // 1, Anna in 2+1=3 games and Bob in 1+1=2.
                statistics +=String.format(getResources().getQuantityString(R.plurals.improviser_play_in_n_games,playersCountGameHash.get(name)+massGameCount),playersCountGameHash.get(name)+massGameCount,name)+"\n";
            }
            TextView textViewStatistic = (TextView)simpleShowItem.findViewById(R.id.textView_statistics);
            textViewStatistic.setText(statistics);
        }
        // Saves after every rebuild, including the first one from onCreateView, which writes the
        // just-loaded list back unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveArrayListToDisk();
            }
        }).start();
    }

    /**
     * Serializes the whole list into the file, replacing its previous contents because
     * MODE_PRIVATE does not append. Being synchronized on the fragment, it also waits for list
     * edits that hold the same lock. On an IOException it prints the stack trace and shows a
     * toast, and the list in memory is left as it was.
     */
    synchronized private void saveArrayListToDisk() { // synchronized, чтобы не записывать файл из разных потоков одновременно
        try (FileOutputStream outputStream = GlobalAdapter.currentContext.openFileOutput("shows", Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
            objectOutputStream.writeObject(shows);
            objectOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            GlobalAdapter.showToast(R.string.imput_output_error);
        }
    }
    /**
     * A missing file is ignored and the current list is kept. Unreadable contents or an unknown
     * class show the same error toast as a failed save.
     */
    synchronized private void getArrayListFromDisk() {
        try (FileInputStream inputStream = GlobalAdapter.currentContext.openFileInput("shows");
             ObjectInputStream objectInputStream = new ObjectInputStream(inputStream)) {
            shows = (ArrayList<ArrayList<HashMap<String,String>>>)objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (ClassNotFoundException e) {
            GlobalAdapter.showToast(R.string.imput_output_error);
            e.printStackTrace();
        } catch (IOException e) {
            GlobalAdapter.showToast(R.string.imput_output_error);
            e.printStackTrace();
        }

    }
}
