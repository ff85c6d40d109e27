/*
 * Shows store items in a RecyclerView. Each row gets a network-loaded thumbnail, a title and a
 * price. Tapping a row opens the purchase screen through PurchaseActivity.startWithSharedImage
 * with that item's details and the order URL given at construction.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import app.account.models.StoreItem;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.PurchaseActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;

public class StoreItemAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final List<StoreItem> items;
    public final String orderUrl;
    /**
     * Taken from the app-wide controller once, when the adapter is built, and shared by every
     * row's thumbnail.
     */
    public final ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public StoreItemAdapter(List<StoreItem> items, Activity activity, String orderUrl) {
        this.items = items;
        this.activity = activity;
        this.orderUrl = orderUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_row_tabs_store_list, parent, false);
        return new StoreItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        StoreItemViewHolder holder = (StoreItemViewHolder) viewHolder;
        final StoreItem record = items.get(position);

        // Each bind sets the URL again, so a reused row switches to the image of the record now at
        // this position.
        holder.thumbnail.setImageUrl(record.imageUrl, imageLoader);
        holder.title.setText(record.title);
        // Turning price into a String makes setText receive text rather than a number. For
        // example, a price of 150 displays as "150".
        holder.price.setText("" + record.price);

        // The listener is attached again on every bind, so a reused row always opens the record it
        // was last bound to.
        holder.container.setOnClickListener(v -> {

            // Passes the tapped row's thumbnail view along with the record's fields and the order
            // URL.
            PurchaseActivity.startWithSharedImage(activity,
                    holder.thumbnail,
                    record.id, record.imageUrl, record.title, record.price, record.stock, orderUrl);

        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Declared static, so holders keep no reference to the adapter. The four views are looked up
     * once for each inflated row.
     */
    public static class StoreItemViewHolder extends RecyclerView.ViewHolder {

        public final NetworkImageView thumbnail;
        public final TextView title;
        public final TextView price;
        public final LinearLayout container;

        public StoreItemViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            // The click listener goes on this container, so taps elsewhere in the row outside it
            // do not open the purchase screen.
            container = v.findViewById(R.id.item_container);
        }

    }
}
