/*
 * Builds a fixed list of redeem tiles in onCreate and shows their images in a grid, handing each
 * tap to the tile at that position. The tiles keep a reference to this fragment and use its
 * activity field and startActivity, so they only work while it is attached. onAttach runs before
 * onCreate, which matters because the adapter is created with the activity captured there.
 */
package app.auth.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.account.models.GridTile;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.jalvitro.steampowers.R;

/**
 * Shows a grid of six redeem options. Tapping one calls its onClick, and each of those starts
 * RedeemItemActivity.
 */
public class RedeemPointsFragment extends Fragment {

    /**
     * Set in onAttach. The adapter uses it to get an inflater, and each tile's onClick uses it as
     * the Intent context.
     */
    public Activity activity;

    /**
     * The order of additions in onCreate fixes the grid order, from position 0 for the gift tile
     * to position 5 for the csgoshop tile. The click handler indexes this list by that position.
     */
    public List<GridTile> redeemItems;
    public RedeemPointsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new list is built on each onCreate, so a recreated fragment gets fresh tiles bound to
        // itself.
        redeemItems = new ArrayList<>();

        String giftTitle = getString(R.string.reedem_points_gift_title);
        redeemItems.add(new GiftRedeemItem(this, R.drawable.image_gift, giftTitle));

        String cheapTitle = getString(R.string.reedem_points_cheap_title);
        redeemItems.add(new CheapRedeemItem(this, R.drawable.image_cheap, cheapTitle));


        String tf2Title = getString(R.string.reedem_points_tf2_title);
        redeemItems.add(new Tf2RedeemItem(this, R.drawable.free_tf2_items, tf2Title));

        String dota2Title = getString(R.string.reedem_points_dota2_title);
        redeemItems.add(new Dota2RedeemItem(this, R.drawable.free_dota2_items, dota2Title));

        String tcardTitle = getString(R.string.reedem_points_tcard_title);
        redeemItems.add(new SteamGamesRedeemItem(this, R.drawable.free_steam_games, tcardTitle));

        String csgoshopTitle = getString(R.string.reedem_points_csgoshop_title);
        redeemItems.add(new CsgoShopRedeemItem(this, R.drawable.image_csgoshop, csgoshopTitle));

        // The adapter receives this same list, so a grid position always maps to the same entry in
        // redeemItems.
        adapter = new RedeemPointsAdapter(redeemItems, activity);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_redeem_points, container, false);

        GridView listView = v.findViewById(R.id.list_view);

        listView.setAdapter(adapter);

        // Taps do nothing when AppUtils reports no network, so no activity is started offline.
        // Exceptions thrown by a tile's onClick are caught here, so the app does not crash.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            try {
                if (AppUtils.isNetworkAvailable(activity)) {
                    redeemItems.get(position).onClick();
                }
            } catch (Exception e) {

                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                StringBuilder sb = new StringBuilder();
                int size = stackTraceElements.length;
                if (8 <= size) {
                    size = 8;
                }
                for (int i = 3; i < size; i++) {
                    sb.append(stackTraceElements[i].getClassName()).append("|").append(stackTraceElements[i].getMethodName()).append("\n");

                }
                sb.toString();

            }
        });

        return v;
    }

    /**
     * Adapter over the tile list that draws only each tile's image resource; the titles passed to
     * the tiles are not shown in the cell.
     */
    public static class RedeemPointsAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;
        public final List<GridTile> items;
        public final Activity activity;

        public RedeemPointsAdapter(List<GridTile> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // The inflater is fetched once, on the first getView call. A convertView handed back
            // by the grid is reused, so each cell only has its image reset.
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_row_reedem_points, parent, false);
            ImageView imageView = convertView.findViewById(R.id.img);
            imageView.setImageResource(items.get(position).imageRes);
            return convertView;
        }
    }
}
