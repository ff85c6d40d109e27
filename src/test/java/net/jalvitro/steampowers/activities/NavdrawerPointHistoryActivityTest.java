/*
 * Tests the point history screen against the local backend, which each test reseeds before signing
 * in as demo. The tests seed rows or revoke the token, then open the screen and wait for the empty
 * view to get text. They check row order, descriptions, the icon chosen by network, date format,
 * and the messages for an empty or refused history.
 */
package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.account.models.OfferEntry;
import net.jalvitro.steampowers.R;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import stubs.server.LocalServers;

/** The point history screen. */
@RunWith(RobolectricTestRunner.class)
public class NavdrawerPointHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("demo", "demo123");
    }

    /**
     * Builds the activity through setup, then runs the looper until the empty view has text. The
     * first test shows that text is set even when rows arrive and the view is hidden, so both
     * tests use it as the sign that loading is over.
     */
    static NavdrawerPointHistoryActivity open() throws Exception {
        NavdrawerPointHistoryActivity a = Robolectric.buildActivity(NavdrawerPointHistoryActivity.class).setup().get();
        idleUntil(() -> a.emptyView.getText().length() > 0);
        return a;
    }

    /**
     * Only description, network and date vary; url is empty and points are fixed at 10, since no
     * test reads them.
     */
    static JSONObject row(String description, String network, String date) throws Exception {
        return new JSONObject().put("description", description).put("url", "").put("network", network).put("date", date).put("points", 10);
    }

    @Test
    public void historyListsRowsWithTheirDescriptionsIconsAndDates() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("Daily bonus", "DailyBonus", "2024-03-05 10:00:00"));
        rows.add(row("", "OfferToro", "2024-03-06 11:00:00"));
        LocalServers.backend.pointHistory.put("demo", rows);
        NavdrawerPointHistoryActivity a = open();

        assertEquals(2, a.adapter.getCount());
        assertEquals(View.GONE, a.emptyView.getVisibility());
        OfferEntry offer = a.adapter.getItem(0); // rows come in the server's order (the stand-in's: last added first)
        // The OfferToro row was seeded with an empty description, so the screen builds one that
        // quotes the network name.
        assertEquals("'OfferToro' offer completed", offer.description);
        assertEquals(R.drawable.image_offertoro, offer.iconRes);
        // getView with a null convertView inflates a fresh row, so its bound texts can be read
        // without a laid-out list.
        View drawn = a.adapter.getView(1, null, (ListView) a.findViewById(R.id.list));
        assertEquals("Daily bonus", ((TextView) drawn.findViewById(R.id.description)).getText().toString());
        // The stored 2024-03-05 10:00:00 shows as month name, two-digit day and year, with no
        // time.
        assertEquals("March 05, 2024", ((TextView) drawn.findViewById(R.id.date)).getText().toString());
        assertEquals(R.drawable.ic_launcher, a.adapter.getItem(1).iconRes); // unknown network
    }

    @Test
    public void emptyOrRefusedHistoryShowsWhy() throws Exception {
        NavdrawerPointHistoryActivity empty = open();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals("Nothing here yet.", empty.emptyView.getText().toString());

        // With the backend's tokens cleared, demo's stored token is unknown, so the next load is
        // refused and the expired-session text replaces the empty-list one.
        LocalServers.backend.tokens.clear();
        NavdrawerPointHistoryActivity refused = open();
        assertEquals(View.VISIBLE, refused.emptyView.getVisibility());
        assertEquals("Your session has expired. Please sign in again.", refused.emptyView.getText().toString());
    }
}
