/*
 * Opens store lists by type_key against a reseeded backend and checks what each store shows. The
 * Dota 2 store shows pages; the gift cards have no pages or search. Titles and picture URLs are
 * built per store, and an empty store shows a message. open moves the clock past the delayed first
 * load, then waits for the refresh spinner to stop. The paged test also taps a page number and an
 * item, which must open PurchaseActivity with the item's id, price and order URL.
 */
package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import app.net.ApiEndpoints;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import stubs.server.LocalServers;

/** A store's item list. */
@RunWith(RobolectricTestRunner.class)
public class RedeemItemActivityTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("demo", "demo123");
    }

    static RedeemItemActivity open(int type) throws Exception {
        RedeemItemActivity a = Robolectric.buildActivity(RedeemItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedeemItemActivity.class).putExtra("type_key", type)).setup().get();
        advance(Duration.ofMillis(150)); // the first load (the list's refresh listener) starts 100 ms after onCreate
        // This wait is only valid after the load has started: before it, isRefreshing is already
        // false and the wait would return on an empty list.
        idleUntil(() -> !a.swipeRefresh.isRefreshing());
        return a;
    }

    /**
     * The store's menu is on its Toolbar; when search is hidden, findItem returns null for the
     * search item.
     */
    static android.view.Menu menu(RedeemItemActivity a) {
        return ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void pagedStoreShowsPagesAPageTapLoadsThatPageAndAnItemOpensPurchase() throws Exception {
        RedeemItemActivity a = open(0); // Dota 2: six items, four a page
        assertEquals(List.of("Arcana Blade", "Golden Courier", "Inscribed Shield", "Frost Ward"), titles(a.items));
        // Six items at four a page give two page numbers, kept as strings.
        assertEquals(List.of("1", "2"), a.pageNumbers);

        // Tapping page position 1 starts the reload at once, so the spinner is already on before
        // the looper runs. Afterwards the list holds the last two items and the page adapter marks
        // index 1.
        a.pageList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(a.swipeRefresh.isRefreshing());
        idleUntil(() -> !a.swipeRefresh.isRefreshing());
        assertEquals(List.of("Ember Cape", "Treasure Key"), titles(a.items));
        assertEquals(1, a.pageAdapter.selected);

        forgetStarted();
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        // The listener sits on item_container, not on the row's root view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        Intent buy = nextStarted();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        // Ember Cape, first on page 2, is item 105 at 260 points; the order URL given to
        // PurchaseActivity is the Dota 2 one.
        assertEquals(105, buy.getLongExtra("id", -1));
        assertEquals(260, buy.getIntExtra("price", -1));
        assertEquals(ApiEndpoints.urls[28], buy.getStringExtra("orderUrl"));
    }

    @Test
    public void singleStoresHaveNoPagesOrSearchAndAnEmptyStoreSaysSo() throws Exception {
        RedeemItemActivity gift = open(4);
        assertEquals(List.of("Steam Gift Card $5", "Steam Gift Card $10", "Steam Gift Card $20"), titles(gift.items));
        assertEquals(View.GONE, gift.pageList.getVisibility());
        assertNull(menu(gift).findItem(R.id.search));

        RedeemItemActivity csgo = open(1); // title from "amount", relative picture put on the store host
        assertEquals("$1", csgo.items.get(0).title);
        assertEquals("https://store-host.example/img/csgoshop/1.png", csgo.items.get(0).imageUrl);

        RedeemItemActivity cheap = open(6); // thumbnail built from productId
        assertEquals("https://store-host.example/img/game-thumbs/pq-01.jpg", cheap.items.get(0).imageUrl);
        assertNotNull(menu(cheap).findItem(R.id.search));

        // Emptying the tf2 store gives an empty answer: no items, no pages, and the empty view
        // shows its text.
        LocalServers.backend.stores.get("tf2").clear();
        RedeemItemActivity tf2 = open(2);
        assertTrue(tf2.items.isEmpty() && tf2.pageNumbers.isEmpty());
        assertEquals(View.VISIBLE, tf2.emptyView.getVisibility());
        assertEquals("Nothing here yet.", tf2.emptyView.getText().toString());
    }
}
