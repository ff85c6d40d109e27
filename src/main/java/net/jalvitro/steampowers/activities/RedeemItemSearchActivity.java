/*
 * Runs a text search in one store and shows the matches in a grid. onCreate reads the store type
 * from a search intent, takes the search and order URLs from the catalog, sets up the grid and
 * runs performSearch on the launching intent. onNewIntent does the same for each later query.
 * performSearch clears items, GETs searchUrl plus the encoded query under this instance's tag, and
 * fills items from the reply's "searchList" array. items is the list shared with itemAdapter, so
 * it is cleared and refilled in place.
 */
package net.jalvitro.steampowers.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navdrawer.DefaultNavActivity;
import app.ui.adapters.StoreItemAdapter;
import app.net.ApiRequest;
import app.games.catalog.GameCatalog;
import app.games.catalog.GameCatalog.GameInfo;
import app.account.models.StoreItem;
import app.ui.SpaceItemDecoration;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemItemSearchActivity extends DefaultNavActivity {

    public TextView emptyView;
    public List<StoreItem> items;
    public StoreItemAdapter itemAdapter;
    /**
     * searchUrl is the prefix to which the encoded query is appended.
     */
    public String noDataMessage, searchUrl;
    /**
     * storeType stays 0 unless the launching intent is ACTION_SEARCH, in which case "type_key" is
     * read with -1 as its default.
     */
    public int storeType;
    /**
     * The tag is unique per instance, so only this screen's searches are cancelled.
     */
    public final String requestTag = toString();

    /**
     * Reports request failures through AppController, passing the empty view. Unlike the list
     * screen, there is no spinner to stop here.
     */
    public final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppController.getInstance().handleError(error, emptyView);
        }
    };

    /**
     * Runs a search
     */
    public final void performSearch(Intent intent) {

        // Intents with any other action are ignored, and the grid is left as it was.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            // The previous results are cleared right away, before the new reply arrives.
            items.clear();
            itemAdapter.notifyDataSetChanged();

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        boolean hasError = response.getBoolean("error");
                        if (!hasError) {

                            JSONArray itemList = response.getJSONArray("searchList");

                            for (int i = 0; i < itemList.length(); i++) {

                                JSONObject object = itemList.getJSONObject(i);
                                StoreItem item = new StoreItem();
                                item.id = object.getLong("id");
                                // Every store takes its title from "name" here. Only store 6
                                // builds its image URL from "productId"; all others use "pic" as
                                // given.
                                item.title = object.getString("name");
                                item.price = object.getInt("price");

                                if (object.has("Stock")) {
                                    item.stock = object.getInt("Stock");
                                }

                                if (storeType == 6) {
                                    item.imageUrl = "https://store-host.example/img/game-thumbs/" + object.getString("productId") + ".jpg";
                                } else {
                                    item.imageUrl = object.getString("pic");
                                }

                                items.add(item);
                            }

                            itemAdapter.notifyDataSetChanged();

                            // The empty view shows the s_no_data_error text only when the reply
                            // produced no items.
                            if (items.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(noDataMessage);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Map<String, String> params = new HashMap<>();
            // The query is appended URL-encoded. With searchUrl "S" and query "a b", the request
            // goes to "Sa%20b".
            String url = searchUrl + Uri.encode(query);
            ApiRequest request = new ApiRequest(Request.Method.GET, url, params, listener, errorListener, false);
            // A search still running is dropped, so its results cannot join the new ones.
            AppController.getInstance().cancelPendingRequests(requestTag);
            AppController.getInstance().addToRequestQueue(request, requestTag);

    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabstore_search);

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            storeType = intent.getIntExtra("type_key", -1);
        }

        GameCatalog catalog = GameCatalog.instance;
        // Falls back to a fresh GameCatalog when no shared instance exists.
        GameInfo info = (catalog == null ? new GameCatalog() : catalog).getGameInfo(storeType);
        searchUrl = info.searchUrl;
        String orderUrl = info.orderUrl;
        String title = getString(info.titleRes);

        emptyView = findViewById(R.id.emptyList);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(title);
        }
        noDataMessage = getString(R.string.s_no_data_error);
        items = new ArrayList<>();
        itemAdapter = new StoreItemAdapter(items, RedeemItemSearchActivity.this, orderUrl);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        //Grid layout
        int numOfCol = AppUtils.getColumnCount(this, R.dimen.gamestore_items);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, numOfCol);
        //spacing
        int spacing = getResources().getInteger(R.integer.gamestore_items_spacing);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(itemAdapter);
        // Runs the first search from the launching intent once the grid is ready, because
        // performSearch needs items and itemAdapter to be set.
        performSearch(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Adds the search action, configured with this activity's own searchable info.
        inflater.inflate(R.menu.search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the latest search, and the new query then replaces
        // the shown results.
        setIntent(intent);
        performSearch(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        AppUtils.bindPointsMenuItem(menu, this);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.sendActiveCheck(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any search still queued under this instance's tag.
        AppController.getInstance().cancelPendingRequests(requestTag);
    }
}
