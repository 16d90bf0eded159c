package com.d.imptools.encyclopedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.d.imptools.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per game of the given list: its name and a star beside it. The list is kept by
 * reference, so a caller that refills it only has to call notifyDataSetChanged.
 */
public class FavoriteGamesListAdapter extends ArrayAdapter<HashMap<String, String>> {
    public ArrayList<HashMap<String, String>>
            arrayHashList;
    private int
            resource;
    private String
            _idChecked;
    private View.OnClickListener
            listenerIconClick;

    public FavoriteGamesListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> rows) {
        super(context, resource, rows);
        this.resource = resource;
        // This is the same list given to ArrayAdapter, so arrayHashList.get(position) and
        // getItem(position) agree.
        this.arrayHashList = rows;
    }

    /**
     * One listener serves the stars of every row; it finds its row through the name beside the
     * star.
     */
    public void setListenerIconClick(View.OnClickListener listenerIconClick) {
        this.listenerIconClick = listenerIconClick;
    }

    /**
     * Marks the row of the opened game; the caller refreshes the list.
     */
    public void setChecked(String _id) {
        this._idChecked = _id;
    }

    public String getChecked() {
        return _idChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old star, listener and background, so each is set again below.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        HashMap<String, String> row = arrayHashList.get(position);
        ((TextView) view.findViewById(R.id.textView_simple_text)).setText(row.get(DataBaseAdapter.COLUMN_NAME));

        View star = view.findViewById(R.id.imageView_icon_favorite);
        // Any favorite value other than "0" shows a selected star.
        star.setSelected(!row.get(DataBaseAdapter.COLUMN_FAVORITE).equals("0"));
        star.setOnClickListener(listenerIconClick);

        // With nothing checked, _idChecked is null, equals gives false, and no row is marked.
        if (row.get(DataBaseAdapter.COLUMN_ID).equals(_idChecked))
            view.setBackgroundResource(R.color.colorEncyclopediaCheckedGame);
        else
            view.setBackgroundResource(0);
        return view;
    }
}
