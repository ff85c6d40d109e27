/*
 * Signs in as demo, opens the home screen's second tab and clicks each of the six grid tiles in
 * turn. Every click must start RedeemItemActivity with the store type in the table below as its
 * type_key extra.
 */
package app.auth.fragments;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.RedeemItemActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The Redeem tab's tiles (FragmentSeq 1). */
@RunWith(RobolectricTestRunner.class)
public class RedeemPointsFragmentTest {

    @Test
    public void eachTileOpensItsStore() throws Exception {
        freshBackend();
        signIn("demo", "demo123");
        GridView grid = homeTab(1, RedeemPointsFragment.class).requireView().findViewById(R.id.list_view);
        // Called after the tab is open, so the intents taken by nextStarted below are the ones the
        // tile clicks start.
        forgetStarted();
        int[] storeTypes = {4, 6, 2, 0, 3, 1}; // gift cards, cheap games, TF2, Dota 2, trading cards, CS:GO shop
        for (int i = 0; i < storeTypes.length; i++) {
            // Position and id are both the tile's index, and no view is passed, so the item click
            // listener gets null for the clicked view.
            grid.performItemClick(null, i, i);
            Intent store = nextStarted();
            assertEquals(RedeemItemActivity.class.getName(), store.getComponent().getClassName());
            // The -1 default is not in the table, so a tile that sends no type fails instead of
            // matching, and the message names the tile.
            assertEquals("tile " + i, storeTypes[i], store.getIntExtra("type_key", -1));
        }
    }
}
