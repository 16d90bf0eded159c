/*
 * Shows one category's tracks as a draggable list and keeps the list `musics` in the same order as
 * the rows in `dragLinearLayout`, so index i in one is always row i in the other. `setMusics`
 * picks the entries that have a position in this category and sorts them by it, and `onCreateView`
 * builds one row per entry, only on the first call. A drag swap exchanges both entries' stored
 * positions and list slots, then saves through `musicFragmentSlidingTabs` on a background thread.
 * Removal, renaming and next/previous lookup all rely on that shared index.
 * `setMusicFragmentSlidingTabs` must be called before any row is tapped or dragged.
 */
package com.d.imptools.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class MusicFragment extends Fragment
{
	/**
	 * These are the modes that `getMusic` accepts; any other value makes it return null.
	 */
	public static final int NEXT = 1;
	public static final int PREVIOUS = 2;
	public static final int RANDOM = 3;
	private DragLinearLayout dragLinearLayout;
	private View rootView;
	private MusicFragmentSlidingTabs musicFragmentSlidingTabs;
	private String categoryName;
	/**
	 * Each entry maps `NAME_MUSIC`, `DURATION_MUSIC` and `POSITION_MUSIC`, the last being a map
	 * from category name to an Integer position.
	 */
	private ArrayList<HashMap<String, Serializable>> musics;
	
	public MusicFragment()
	{
		// Starts empty, so `onCreateView` can run before `setMusics` and simply build no rows.
		musics = new ArrayList<HashMap<String, Serializable>>();
	}
	
	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public MusicFragment setMusicFragmentSlidingTabs(MusicFragmentSlidingTabs musicFragmentSlidingTabs)
	{
		this.musicFragmentSlidingTabs = musicFragmentSlidingTabs;
		return this;
	}
	
	public void setMusics(final ArrayList<HashMap<String, Serializable>> musics, String categoryName)
	{
		// Iterates a copy while removing from `this.musics`; removing from the list being iterated
		// would throw `ConcurrentModificationException`.
		final ArrayList<HashMap<String, Serializable>> prepareHashMusic = new ArrayList<HashMap<String, Serializable>>(musics);
		this.musics = new ArrayList<HashMap<String, Serializable>>(prepareHashMusic);
		this.categoryName = categoryName;
		for (HashMap<String, Serializable> hash : prepareHashMusic)
		{
			// Keeps only entries with a position in this category; every entry needs a non-null
			// `POSITION_MUSIC` map or this cast-and-get throws.
			if (((HashMap<String, Serializable>) hash.get("POSITION_MUSIC")).get(categoryName) == null)
			{
				this.musics.remove(hash);
			}
		}
		// Ascending by position in this category; for example, entries with positions 3, 1 and 2
		// end up in the order 1, 2, 3. The filter above ensures no null is unboxed.
		Collections.sort(this.musics, new Comparator<HashMap<String, Serializable>>()
				{
					
					@Override
					public int compare(HashMap<String, Serializable> lhs,
										HashMap<String, Serializable> rhs)
					{
						Integer categoryLHS = (Integer) ((HashMap<String, Serializable>) lhs.get("POSITION_MUSIC")).get(categoryName);
						Integer categoryRHS = (Integer) ((HashMap<String, Serializable>) rhs.get("POSITION_MUSIC")).get(categoryName);
						return Integer.compare(categoryLHS, categoryRHS);
					}
				});
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		// Later calls return the cached view with its existing rows instead of inflating a
		// duplicate set.
		if (this.rootView == null)
		{
			this.rootView = layoutInflater.inflate(R.layout.music, null);
			this.dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.dragLinearLayout_container_music);
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_music);
			this.dragLinearLayout.setContainerScrollView(scrollView);
			for (final HashMap<String, Serializable> hash : musics)
			{
				addOneMusicView(hash);
			}
			this.dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener()
			{
				
				@Override
				public void onSwap(View firstView, int firstPosition, View secondView,
									int secondPosition)
				{
					// The two positions are row indices, which equal list indices. For example,
					// with position 4 at index 3 and position 5 at index 4, the stored positions
					// become 5 and 4 and the slots swap, so the list stays sorted by position.
					final HashMap<String, Serializable> hash1 = musics.get(firstPosition);
					final HashMap<String, Serializable> hash2 = musics.get(secondPosition);
					Integer category1 = (Integer) ((HashMap<String, Serializable>) hash1.get("POSITION_MUSIC")).get(categoryName);
					Integer category2 = (Integer) ((HashMap<String, Serializable>) hash2.get("POSITION_MUSIC")).get(categoryName);
					((HashMap<String, Serializable>) hash1.get("POSITION_MUSIC")).put(categoryName, category2);
					((HashMap<String, Serializable>) hash2.get("POSITION_MUSIC")).put(categoryName, category1);
					musics.set(firstPosition, hash2);
					musics.set(secondPosition, hash1);
					// Writes to disk off the UI thread, once per swap.
					new Thread(new Runnable()
					{
						public void run()
						{
							musicFragmentSlidingTabs.saveMusicsListToDisk();
						}
					}).start();
				}
			});
        }
		return this.rootView;
	}
	
	/**
	 * Rewrites each row's name from `musics` by index; any exception, such as a null layout before
	 * `onCreateView`, is printed and ignored.
	 */
	public void notifyNameMusicWasChanged()
	{
		try
		{
			for (int i = 0; i < this.dragLinearLayout.getChildCount(); i++)
			{
				((TextView) this.dragLinearLayout.getChildAt(i).findViewById(R.id.textView_music_name)).setText((String) musics.get(i).get("NAME_MUSIC"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Refilters and re-sorts the full list. If the count grew, only the last entry in sorted order
	 * gets a row, appended at the bottom.
	 */
	public void notifyMusicWasAddedFromDisc(ArrayList<HashMap<String, Serializable>> musics)
	{
		int last = this.musics.size();
		setMusics(musics, categoryName);
		if (last < this.musics.size())
		{
			final HashMap<String, Serializable> hash = this.musics.get(this.musics.size() - 1);
			addOneMusicView(hash);
		}
	}
	
	private void addOneMusicView(final HashMap<String, Serializable> hash)
	{
		final RelativeLayout simpleMusicItem = (RelativeLayout) GlobalAdapter.currentContext.getLayoutInflater().inflate(R.layout.simple_music_item, null);
		final TextView musicText = (TextView) simpleMusicItem.findViewById(R.id.textView_music_name);
		musicText.setText((String) hash.get("NAME_MUSIC"));
		// A missing duration shows the error text and disables the row.
		if (hash.get("DURATION_MUSIC") != null) ((TextView) simpleMusicItem.findViewById(R.id.textView_music_duration)).setText((String) hash.get("DURATION_MUSIC"));
		else
		{
			((TextView) simpleMusicItem.findViewById(R.id.textView_music_duration)).setText(R.string.error);
			simpleMusicItem.setEnabled(false);
		}
		// Only the drag icon starts a drag; the rest of the row stays clickable.
		this.dragLinearLayout.addDragView(simpleMusicItem, simpleMusicItem.findViewById(R.id.imageView_icon_drag));
		final View musicItemView = simpleMusicItem.findViewById(R.id.linearLayout_container_music);
		musicText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes this fragment so the player can later call `getMusic` and
				// `getNextCheckedMusicViewByMusic` on it.
				musicFragmentSlidingTabs.startPlaying(hash, musicItemView, categoryName, MusicFragment.this);
			}
		});
		// Long press opens rename, delete or cancel. Returning true consumes it, so the tap that
		// ends the press does not also play the track.
		musicText.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(GlobalAdapter.currentContext);
				
				alert.setTitle(R.string.rename_slash_delete);
				
				final EditText input = new EditText(GlobalAdapter.currentContext);
				// The edit box is prefilled with the current name.
				input.setText(((TextView) musicItemView.findViewById(R.id.textView_music_name)).getText().toString());
				alert.setView(input);
				
				alert.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Updates the row, the shared entry and the saved list on the UI thread,
						// then tells other views that the name changed.
						String newName = input.getEditableText().toString();
						((TextView) musicItemView.findViewById(R.id.textView_music_name)).setText(newName);
						hash.put("NAME_MUSIC", newName);
						musicFragmentSlidingTabs.saveMusicsListToDisk();
						musicFragmentSlidingTabs.notifyMusicNameChanged();
						dialog.cancel();
					}
				});
				
				alert.setNegativeButton(R.string.delete_music, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Deletion is delegated with the category name; this method does not touch
						// the list or the rows itself.
						musicFragmentSlidingTabs.notifyMusicRemove(hash, categoryName);
						dialog.cancel();
					}
				});
				
				alert.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				return true;
			}
		});
	}
	
	public void removeMusic(final HashMap<String, Serializable> hash)
	{
		// `indexOf` compares maps by equality; the index found is also the row index, and -1 means
		// the entry is not shown here.
		final int index = this.musics.indexOf(hash);
		if (index != -1)
		{
			this.musics.remove(hash);
			// The layout is null until `onCreateView` has run, so only the data is removed.
			if (this.dragLinearLayout != null)
			{
				this.dragLinearLayout.removeViewAt(index);
			}
		}
	}
	
	/**
	 * Wraps around at both ends: with 3 entries, NEXT from index 2 gives index 0 and PREVIOUS from
	 * index 0 gives index 2. With an empty list, or PREVIOUS for an entry not in the list (index
	 * -1), the lookup throws and null is returned.
	 */
	public HashMap<String, Serializable> getMusic(int nextPrevious, HashMap<String, Serializable> playingMusic)
	{
		try
		{
			HashMap<String, Serializable> returnMusic=null;
			if(nextPrevious==NEXT)
			{
				int index = this.musics.indexOf(playingMusic);
				if (this.musics.size()>index+1)
				{
					returnMusic = this.musics.get(index + 1);
				} else
				{
					returnMusic = this.musics.get(0);
				}
				
			}
			if(nextPrevious==PREVIOUS)
			{
				int index = this.musics.indexOf(playingMusic);
				if (index==0)
				{
					returnMusic = this.musics.get(this.musics.size()-1);
				} else
				{
					returnMusic = this.musics.get(index - 1);
				}
				
			}
			if(nextPrevious==RANDOM)
			{
				returnMusic = this.musics.get(new Random().nextInt(this.musics.size()));
			}
			
			return returnMusic;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * An entry not in the list gives index -1, and `getChildAt` then returns null.
	 */
	public View getNextCheckedMusicViewByMusic(HashMap<String, Serializable> hash)
	{
		return this.dragLinearLayout.getChildAt(this.musics.indexOf(hash));
	}
	
}
