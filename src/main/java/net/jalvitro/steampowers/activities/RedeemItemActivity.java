/*
 * Lists the items of one store type in a grid, with a strip of page numbers for paged stores.
 * onCreate reads "type_key", looks up that store's config in GameCatalog and wires both adapters.
 * After a short delay it triggers a refresh, which clears the lists and calls loadPage for
 * currentPage. loadPage GETs the store URL and parses the reply into loadedItems and then items.
 * For paged stores it also rebuilds pageNumbers from "page_count". onPageClick changes
 * currentPage, reloads, and scrolls the strip so the tapped label sits near its middle.
 */
package net.jalvitro.steampowers.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import app.ui.adapters.PaginationAdapter;
import app.ui.adapters.StoreItemAdapter;
import app.games.catalog.GameCatalog;
import app.games.catalog.GameCatalog.GameInfo;
import app.account.models.StoreItem;
import app.net.ApiRequest;
import app.ui.SpaceItemDecoration;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.mixed.VariableScrollSpeedLinearLayoutManager;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemItemActivity extends DefaultNavActivity
        implements PaginationAdapter.OnPageClickListener {

    public StoreItemAdapter itemAdapter;

    public String noDataMessage;
    /**
     * items backs itemAdapter, while loadedItems collects one reply before being copied into
     * items. Both lists are cleared before each load.
     */
    public List<StoreItem> items;
    public TextView emptyView;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * The tag is unique per instance, so closing cancels only this screen's list requests.
     */
    public final String requestTag = toString();
    public final List<StoreItem> loadedItems = new ArrayList<>();
    /**
     * currentPage is 1-based, while positions in the page strip are 0-based. storeType comes from
     * the "type_key" extra and selects the store config and the parsing rules.
     */
    public int currentPage = 1, storeType = -1;

    public PaginationAdapter pageAdapter;
    /**
     * Holds the page labels "1" through page_count and backs pageAdapter.
     */
    public final List<String> pageNumbers = new ArrayList<>();
    public RecyclerView pageList;
    public GameInfo storeConfig;
    /**
     * Kept so that onPageClick can read which page labels are fully visible when it centers the
     * strip.
     */
    public VariableScrollSpeedLinearLayoutManager layoutManager;

    /**
     * Shared by every list request. It stops the refresh spinner so that a failed load does not
     * leave the spinner running.
     */
    public final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (AppController.getInstance() != null) {
                AppController.getInstance().handleError(volleyError, emptyView);
            }

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Called with the 0-based position of a tapped page label. It marks that label selected,
     * clears the grid and loads page num + 1.
     */
    @Override
    public void onPageClick(int num) {
        pageAdapter.selected = num;
        pageAdapter.notifyDataSetChanged();

        swipeRefresh.setRefreshing(true);

        currentPage = num + 1;
        loadedItems.clear();
        items.clear();
        itemAdapter.notifyDataSetChanged();
        loadPage(currentPage);

        // Scroll to the clicked item
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        // insets is half the span of fully visible labels, and the target is shifted by that
        // amount so the tapped label ends up near the middle. Example: labels 0 to 4 fully visible
        // gives insets 2. Tapping 1 gives 1 - 2, which is clamped to 0; tapping 5 of 10 pages
        // gives 7.
        int insets = (last - first) / 2;

        int scrollTo;
        if (num < last - insets) {
            scrollTo = num - insets;
            if (scrollTo < 0) {
                scrollTo = 0;
            }
        } else {
            // last is reused here as the highest valid position, so the target cannot pass the end
            // of the strip.
            last = pageNumbers.size() - 1;
            scrollTo = num + insets;
            if (scrollTo > last) {
                scrollTo = last;
            }
        }

        pageList.smoothScrollToPosition(scrollTo);
    }

    /**
     * Paged stores append the page to storeConfig.itemsUrl (URL "X", page 2 gives "X2"). Other
     * stores request the URL alone.
     */
    public final void loadPage(int page) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    boolean hasError = response.getBoolean("error");

                    if (!hasError) {
                        // The array name differs per store and comes from storeConfig.listType. If
                        // the key is missing, the call throws and the exception is caught below.
                        JSONArray itemList = response.getJSONArray(storeConfig.listType);

                        for (int i = 0; i < itemList.length(); i++) {

                            JSONObject object = itemList.getJSONObject(i);
                            StoreItem item = new StoreItem();
                            // Store 1 takes its title from "amount".
                            item.id = object.getLong("id");
                            item.price = object.getInt("price");
                            if (storeType == 1) {
                                item.title = object.getString("amount");
                            }else {
                                item.title = object.getString("name");
                            }

                            // Store 6 builds the thumbnail URL from "productId", store 1 prefixes
                            // the host to a relative "pic", and every other store uses "pic" as a
                            // full URL.
                            if (storeType == 6) {
                                item.imageUrl = "https://store-host.example/img/game-thumbs/" + object.getString("productId") + ".jpg";
                            } else if (storeType == 1) {
                                item.imageUrl = "https://store-host.example/" + object.getString("pic");
                            } else {
                                item.imageUrl = object.getString("pic");
                            }

                            // "Stock" is optional. Without it, stock keeps the StoreItem
                            // default.
                            if (object.has("Stock")) {
                                item.stock = object.getInt("Stock");
                            }
                            loadedItems.add(item);

                        }

                        itemAdapter.notifyDataSetChanged();

                        // Pagination
                        if (hasPagination()) {
                            // page_count is read only for paged stores. For example, a value of 3
                            // rebuilds the labels as "1", "2", "3".
                            int lastPage = response.getInt("page_count");

                            pageNumbers.clear();
                            for (int i = 1; i <= lastPage; i++) {
                                pageNumbers.add(i + "");
                            }

                            pageAdapter.notifyDataSetChanged();
                        }

                        items.addAll(loadedItems);

                        // The empty view is shown with noDataMessage only when the list is still
                        // empty after the copy.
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
                // The spinner stops whether parsing succeeded or threw. A reply with error true
                // also ends here, with no change to the grid.
                swipeRefresh.setRefreshing(false);

            }
        };

        Map<String, String> params = new HashMap<>();

        String url = (hasPagination()) ? storeConfig.itemsUrl + page : storeConfig.itemsUrl;
        ApiRequest request = new ApiRequest(Request.Method.GET, url, params, listener, errorListener, false);

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Stores 1 and 4 are loaded as a single list. Every other type is paged and gets both the page
     * strip and the search menu.
     */
    public final boolean hasPagination() {
        return !(storeType == 1 || storeType == 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabstore_list);

        Intent intent = getIntent();
        // storeType is -1 when the extra is missing, and getGameInfo receives it unchanged.
        storeType = intent.getIntExtra("type_key", -1);

        String title = null;
        GameCatalog catalog = GameCatalog.instance;
        // Falls back to a fresh GameCatalog when no shared instance exists.
        storeConfig = (catalog == null ? new GameCatalog() : catalog).getGameInfo(storeType);
        title = getString(storeConfig.titleRes);

        emptyView = findViewById(R.id.emptyList);

        pageList = findViewById(R.id.page_number_list);
        layoutManager = new VariableScrollSpeedLinearLayoutManager(this, 10f);
        pageList.setLayoutManager(layoutManager);

        pageAdapter = new PaginationAdapter(this, pageNumbers);
        // Taps on page labels are reported to onPageClick.
        pageAdapter.clickListener = this;
        pageList.setAdapter(pageAdapter);

        if (!hasPagination()) {
            pageList.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(title);
        }
        noDataMessage = getString(R.string.no_data_error);
        items = new ArrayList<>();
        // The adapter holds the same items list, so filling items and notifying the adapter
        // updates the grid.
        itemAdapter = new StoreItemAdapter(items, RedeemItemActivity.this, storeConfig.orderUrl);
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
        swipeRefresh = findViewById(R.id.swiperefresh);
        // Pull-to-refresh reloads currentPage, not page 1.
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadedItems.clear();
                items.clear();
                itemAdapter.notifyDataSetChanged();
                loadPage(currentPage);
            }
        };
        swipeRefresh.setOnRefreshListener(listener);

        //show loader and fetch items
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                // Fetching data
                listener.onRefresh();
            }
        }, 100);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // Only paged stores get the search action, which is configured with this activity's
        // searchable info.
        if (hasPagination()) {
            inflater.inflate(R.menu.search, menu);

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        } else {
            inflater.inflate(R.menu.menu_base, menu);
        }

        return true;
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
        // Cancels any list request still queued under this instance's tag, so its listener does
        // not run after the screen is destroyed.
        AppController.getInstance().cancelPendingRequests(requestTag);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Every ACTION_SEARCH intent started through this activity carries storeType as "type_key".
     * RedeemItemSearchActivity reads that value to pick the same store.
     */
    @Override
    public void startActivity(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra("type_key", storeType);
        }
        super.startActivity(intent);
    }
}
