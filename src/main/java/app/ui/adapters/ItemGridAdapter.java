/*
 * Backs a grid of GridTile entries. getView inflates list_row_grid_item only when no row is passed
 * in, then fills the image and name views from the tile at that position. The inflater is fetched
 * from the activity on the first getView call and kept for later ones.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.account.models.GridTile;

import net.jalvitro.steampowers.R;

/**
 * Grid adapter that shows each entry's image and its title as the label. Rows are
 * recycled through convertView.
 */
public class ItemGridAdapter extends BaseAdapter {

    public final Activity activity;
    public final List<GridTile> items;
    public LayoutInflater inflater;

    public ItemGridAdapter(List<GridTile> list, Activity context) {
        items = list;
        activity = context;
    }

    @Override
    public int getCount() {
        // Reads the given list directly, so items added to it count once the grid is refreshed.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids run from 0 to getCount() - 1 and follow position
        // rather than the tile.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched lazily and cached, so the system service is looked up only once per adapter.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_grid_item, parent, false);

        // Child views are looked up on every call because no holder is stored on the row.
        ImageView imageView = convertView.findViewById(R.id.img);
        TextView textView = convertView.findViewById(R.id.name);

        GridTile tile = items.get(position);

        // imageRes must name an existing drawable.
        imageView.setImageResource(tile.imageRes);
        textView.setText(tile.title);

        return convertView;
    }

}
