/*
 * Tests the Orders tab. seed stores order rows with their owner in the local backend.
 * openOrdersTab opens home tab 3 and waits until the list holds the expected count and refreshing
 * has stopped. row binds the adapter's view holder for one order so its views can be read. shown
 * reduces a row to a four-character code of visible views, so each status branch is checked as one
 * string. Sending a trade offer goes over the app's socket, so those tests wait for the connection
 * and a stored trade url before tapping send.
 */
package app.auth.fragments;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.fragments.OrderHistoryFragment.OrderAdapter.OrderViewHolder;
import app.net.ApiEndpoints;
import app.prefs.AppPrefs;
import io.socket.client.Socket;
import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.NavdrawerSettingsActivity;
import net.jalvitro.steampowers.activities.PurchaseActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServers;

/** The Orders tab (FragmentSeq 3). */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
    }

    /** An order row as order_history_list sends it; fields override the defaults. */
    static void seed(String owner, long id, String status, String store, String... fields) throws Exception {
        // Defaults describe a pending-style row with no key, slot, approve time, sent date or
        // cancel reason, and instant 0.
        JSONObject o = new JSONObject().put("id", id).put("game", "Item " + id).put("tfimage", "https://cdn.example/img/x.png")
                .put("image", store).put("botSteamId", "76561198000000001").put("instant", 0).put("key", "").put("slotNumber", "")
                .put("approve_time", "").put("sentdate", "").put("price", "100").put("date", "2024-03-05 10:00:00")
                .put("status", status).put("cancel_reason", "");
        // Extra arguments are key and value pairs that replace defaults; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < fields.length; i += 2) o.put(fields[i], fields[i + 1]);
        LocalServers.backend.orders.put(id, o);
        LocalServers.backend.orderOwner.put(id, owner);
    }

    static OrderHistoryFragment openOrdersTab(int count) throws Exception {
        OrderHistoryFragment f = homeTab(3, OrderHistoryFragment.class);
        // Waiting also for refreshing to stop means the list is final and not a partial load.
        idleUntil(() -> f.orders.size() == count && !f.swipeRefresh.isRefreshing());
        return f;
    }

    /** The order's row as the list's adapter draws it. */
    @SuppressWarnings("unchecked")
    static OrderViewHolder row(OrderHistoryFragment f, long id) {
        int pos = 0;
        while (f.orders.get(pos).orderId != id) pos++;
        // A new holder is created with the RecyclerView as parent and bound at that position, so
        // the row is drawn as the adapter draws it whether or not it is on screen.
        RecyclerView.ViewHolder h = f.adapter.createViewHolder(f.requireView().findViewById(R.id.my_recycler_view), 0);
        f.adapter.bindViewHolder(h, pos);
        return (OrderViewHolder) h;
    }

    /** Which of status text, reason, send button and status area show in the row, e.g. "SR-A". */
    static String shown(OrderViewHolder h) {
        View[] v = {h.statusText, h.statusReasonText, h.sendOfferButton, h.statusArea};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            boolean visible = true;
            // A view counts as visible only if it and every parent up to the row's itemView are
            // VISIBLE; a VISIBLE status text inside a GONE status area gives '-'.
            for (View p = v[i]; p != h.itemView; p = (View) p.getParent()) visible &= p.getVisibility() == View.VISIBLE;
            // S is the status text, R the reason, B the send button and A the status area.
            b.append(visible ? "SRBA".charAt(i) : '-');
        }
        return b.toString();
    }

    @Test
    public void statusesAreDrawnByTheirBranchesAndAGiftKeyIsCopied() throws Exception {
        signIn("demo", "demo123");
        seed("demo", 1, "pending", "dota2");
        seed("demo", 2, "approved", "dota2", "approve_time", "2020-01-01 00:00:00", "slotNumber", "2");
        seed("demo", 3, "approved", "dota2", "approve_time", "2999-01-01 00:00:00");
        seed("demo", 4, "cancelled", "dota2");
        seed("demo", 5, "expired", "dota2", "cancel_reason", "Offer expired");
        seed("demo", 6, "sent", "giftcard", "key", "AAAAA-BBBBB-CCCCC");
        seed("demo", 7, "approved", "tf2", "approve_time", "2999-01-01 00:00:00", "instant", "1");
        seed("demo", 8, "sent", "tf2");
        OrderHistoryFragment f = openOrdersTab(8);

        // The sent date-time is shown as the full month name, a two-digit day and the year.
        assertEquals("March 05, 2024", row(f, 1).orderDate.getText().toString());
        assertEquals("S--A", shown(row(f, 1)));
        assertTrue(row(f, 1).statusArea.isActivated());
        assertEquals("--B-", shown(row(f, 2))); // approved and tradeable: only the send button
        assertEquals("-R-A", shown(row(f, 3)));
        // The tradeable date is the approve time plus eight days, in capitals.
        assertEquals("ITEM WILL BE TRADE-ABLE AFTER JANUARY 09, 2999", row(f, 3).statusReasonText.getText().toString());
        OrderViewHolder cancelled = row(f, 4);
        assertEquals("S--A", shown(cancelled));
        assertEquals("REFUNDED", cancelled.statusText.getText().toString());
        // A cancelled order is shown as refunded, in the fragment's red.
        assertEquals(OrderHistoryFragment.redColor, cancelled.statusText.getCurrentTextColor());
        assertEquals("SR-A", shown(row(f, 5)));
        assertEquals("OFFER EXPIRED", row(f, 5).statusReasonText.getText().toString());
        assertEquals("-R-A", shown(row(f, 7))); // instant, but no bot slot yet
        assertEquals("WAITING FOR ITEM...", row(f, 7).statusReasonText.getText().toString());
        assertEquals("SR-A", shown(row(f, 8))); // sent: no send button

        OrderViewHolder gift = row(f, 6);
        // A giftcard row hides the whole status area and shows its key instead.
        assertEquals(View.GONE, gift.statusArea.getVisibility());
        assertEquals("Key: AAAAA-BBBBB-CCCCC", gift.keyText.getText().toString());
        gift.keyText.performClick();
        assertEquals("AAAAA-BBBBB-CCCCC", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendOfferGoesOverTheSocketAndItsEventsComeBack() throws Exception {
        signIn("demo", "demo123");
        // Buying item 201 on the purchase page places a real order in the backend, which then
        // appears as the only approved row.
        Robolectric.buildActivity(PurchaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("id", 201L).putExtra("orderUrl", ApiEndpoints.urls[30])).setup().get().findViewById(R.id.purchase_button).performClick();
        idleUntil(() -> "Your order for Mann Co. Key was placed.".equals(dialogMessage()));
        OrderHistoryFragment f = openOrdersTab(1);
        long id = f.orders.get(0).orderId;
        assertEquals("APPROVED", row(f, id).statusText.getText().toString());
        assertEquals("--B-", shown(row(f, id)));
        Socket socket = AppController.getInstance().getSocket();
        idleUntil(() -> socket.connected() && !AppPrefs.getInstance().getTradeUrl().isEmpty()); // the ping stores it
        forgetStarted();

        row(f, id).sendOfferButton.performClick();
        idleUntil(() -> ShadowToast.showedToast("Trade offer sent for Mann Co. Key."));
        idleUntil(() -> f.getString(R.string.new_trade_offer_message).equals(dialogMessage()));
        tapPositive();
        // The trade offer page opened carries an id of 4000000000 plus the order id, as the local
        // backend answers it.
        assertEquals("https://steamcommunity.com/tradeoffer/" + (4000000000L + id) + "/", nextStarted().getDataString());

        // A reload picks up the order's new status from the backend, and a sent row hides the send
        // button.
        f.loadOrders();
        idleUntil(() -> f.orders.size() == 1 && f.orders.get(0).status.equals("SENT"));
        assertEquals("SR-A", shown(row(f, id)));
    }

    @Test
    public void withoutTradeUrlSendAsksForItAndWithoutTheSocketSaysServerDown() throws Exception {
        signIn("nosteam", "nosteam1");
        seed("nosteam", 9, "approved", "tf2", "approve_time", "2024-03-05 10:00:00", "slotNumber", "1");
        OrderHistoryFragment f = openOrdersTab(1);
        idleUntil(() -> AppPrefs.getInstance().prefs.contains("tradeurl")); // the ping's answer, empty
        forgetStarted();

        // With an empty trade url, send opens a dialog asking for it instead of using the socket.
        row(f, 9).sendOfferButton.performClick();
        assertEquals(f.getString(R.string.no_trade_url_message), dialogMessage());
        tapPositive();
        Intent settings = nextStarted();
        assertEquals(NavdrawerSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is brought to the front rather than stacked anew.
        assertTrue(hasFlag(settings, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        // A trade url is stored directly, so the only thing still missing on the next tap is the
        // socket connection.
        AppPrefs.getInstance().editor.putString("tradeurl", "https://steamcommunity.com/tradeoffer/new/?partner=1&token=t").commit();
        Socket socket = AppController.getInstance().getSocket();
        socket.disconnect();
        idleUntil(() -> !socket.connected());
        row(f, 9).sendOfferButton.performClick();
        assertEquals(f.getString(R.string.node_server_down), ShadowToast.getTextOfLatestToast());
    }
}
