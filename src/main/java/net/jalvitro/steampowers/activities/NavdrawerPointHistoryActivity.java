/*
 * Each resume posts a request with no parameters under the drawer base class's tag. The reply's
 * "point_history_list" rows become OfferEntry objects that the adapter draws as icon, description
 * and date. The empty view holds a no-data text, the server's message, or a network error set
 * through AppController.handleError. After a reply it is hidden whenever the list has rows.
 */
package net.jalvitro.steampowers.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.account.models.OfferEntry;
import app.navdrawer.NavDrawerActivity;
import app.net.ApiEndpoints;
import app.net.ApiRequest;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's completed offers, newest as the server orders them.
 */
public class NavdrawerPointHistoryActivity extends NavDrawerActivity {

    /**
     * OfferEntry parses the server's "date" with the first and shows it with the second.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Locale.US fixes English month names and plain digits whatever the device locale is; both
     * formats are static and shared by every entry.
     */
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

    public ArrayAdapter<OfferEntry> adapter;
    public TextView emptyView;

    @Override
    public int getCheckedItemId() {
        return R.id.nav_item_history;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);
        emptyView = findViewById(R.id.emptyList);
        // The adapter's getView inflates and binds its rows itself, so the row layout passed here
        // is not what fills the views.
        adapter = new ArrayAdapter<OfferEntry>(this, R.layout.list_row_point_history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; the icon, description and date are all set
                // below every time, so nothing from an earlier entry stays.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_row_point_history, parent, false);
                OfferEntry entry = getItem(position);
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(entry.iconRes);
                ((TextView) row.findViewById(R.id.description)).setText(entry.description);
                ((TextView) row.findViewById(R.id.date)).setText(entry.date);
                return row;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    /**
     * Reloaded on every resume: onPause cancels a request still in flight.
     */
    @Override
    public void onResume() {
        super.onResume();
        Response.Listener<JSONObject> listener = response -> {
            // Cleared before parsing, so an error reply or a parse failure shows no rows from the
            // previous load.
            adapter.clear();
            try {
                // The list is built whole, so one bad row leaves it empty rather than half-filled.
                if (!response.getBoolean("error")) {
                    JSONArray jsonArray = response.getJSONArray("point_history_list");
                    List<OfferEntry> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        OfferEntry entry = new OfferEntry();
                        // network first: setDetails quotes it for an empty description.
                        entry.network = jsonObject.getString("network");
                        entry.setDetails(jsonObject.getString("description"), jsonObject.getString("date"));
                        entry.setIconFromNetwork();
                        rows.add(entry);
                    }
                    adapter.addAll(rows);
                    // This text is seen only when the array was empty, because the view is hidden
                    // below as soon as there are rows.
                    emptyView.setText(R.string.no_data_error);
                } else {
                    emptyView.setText(response.getString("message"));
                }
            } catch (Exception e) {
            }
            // Runs after a caught parse error too: the adapter is then empty, and the view shows
            // again whatever text it held before.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        };
        // A failed request leaves the adapter alone, so rows from an earlier load stay in place
        // beneath the now-visible error text.
        Response.ErrorListener errorListener = error -> AppController.getInstance().handleError(error, emptyView);
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiEndpoints.urls[23], new HashMap<>(), listener,
                errorListener, true);
        // Uses the base class's tag, so cancelling that tag also drops this request.
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
