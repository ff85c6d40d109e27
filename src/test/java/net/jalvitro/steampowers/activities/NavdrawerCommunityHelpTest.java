package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import app.navdrawer.NavDrawerActivity;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Job 18: the community and help screens. */
@RunWith(RobolectricTestRunner.class)
public class NavdrawerCommunityHelpTest {

    static void check(NavDrawerActivity a, int text, int item) {
        assertEquals(a.getString(text), ((TextView) a.findViewById(R.id.text)).getText().toString());
        assertEquals(item, ((NavigationView) a.findViewById(R.id.navigation_view)).getCheckedItem().getItemId());
    }

    @Test
    public void communityAndHelpOpenWithTheirTextAndDrawerItem() throws Exception {
        freshServers();
        signIn("demo", "demo123");
        check(Robolectric.buildActivity(NavdrawerCommunityActivity.class).setup().get(), R.string.community_text, R.id.nav_item_activity);
        check(Robolectric.buildActivity(NavdrawerHelpActivity.class).setup().get(), R.string.help_text, R.id.nav_item_help);
    }
}
