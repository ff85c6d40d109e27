/*
 * Follows a store search from start to end. When the store starts an ACTION_SEARCH intent, it must
 * add its own type_key. That intent then opens the search screen, and later queries reach the same
 * activity through onNewIntent. The test checks the first results, that a new query clears the old
 * list before loading, that a space in the query is encoded in the request URL, and the no-match
 * message.
 */
package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Searching a store (ACTION_SEARCH). */
@RunWith(RobolectricTestRunner.class)
public class RedeemItemSearchActivityTest {

    /**
     * The query goes under SearchManager.QUERY with no type_key; the store is expected to add
     * that.
     */
    static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), RedeemItemSearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void searchFromAStoreListsItsMatchesANewQueryReplacesThemAndNoMatchSaysSo() throws Exception {
        freshBackend();
        signIn("demo", "demo123");
        RedeemItemActivity store = Robolectric.buildActivity(RedeemItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedeemItemActivity.class).putExtra("type_key", 6)).setup().get();
        forgetStarted();
        store.startActivity(search("key")); // what the store's SearchView sends
        Intent sent = nextStarted();
        assertEquals(6, sent.getIntExtra("type_key", -1));

        // setup runs create, start and resume, which starts the search for "key"; five seeded
        // items match.
        ActivityController<RedeemItemSearchActivity> c = Robolectric.buildActivity(RedeemItemSearchActivity.class, sent).setup();
        RedeemItemSearchActivity a = c.get();
        idleUntil(() -> a.items.size() == 5);
        assertEquals(View.GONE, a.emptyView.getVisibility());
        // cheap games: thumbnails from productId
        assertEquals("https://store-host.example/img/game-thumbs/pq-01.jpg", a.items.get(0).imageUrl);

        // The old results are cleared at once, before the new request answers.
        c.newIntent(search("racer"));
        assertTrue(a.items.isEmpty());
        idleUntil(() -> !a.items.isEmpty());
        assertEquals(List.of("Retro Racer Key"), titles(a.items));
        // The listener records only from here on, so the list holds just the next query's URLs.
        List<String> urls = requests();
        c.newIntent(search("retro racer"));
        idleUntil(() -> !a.items.isEmpty());
        assertEquals(List.of("Retro Racer Key"), titles(a.items));
        // The space must reach the URL as %20; on failure the message prints every recorded URL.
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.endsWith("/cheap/search/retro%20racer")));

        c.newIntent(search("zzz"));
        idleUntil(() -> a.emptyView.getVisibility() == View.VISIBLE);
        assertTrue(a.items.isEmpty());
        assertEquals("No items match your search.", a.emptyView.getText().toString());
    }
}
