/*
 * After the base class's onCreate, a signed-out user stops here. Otherwise a ViewPager with one
 * fragment per TABS entry is tied to the tab strip, the tab named by "FragmentSeq" is selected,
 * and the offer-wall managers' static instances are created or refreshed with the user name.
 * onNewIntent switches tabs for an intent that reaches the running screen. onResume closes a
 * spinner that one manager leaves open. The managers live in static fields, so they outlive this
 * activity, and each init call passes them the current instance of it.
 */
package net.jalvitro.steampowers.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ads.AdColonyManager;
import app.ads.AdscendManager;
import app.ads.AyetManager;
import app.ads.DialogHolder;
import app.ads.OfferwallManager;
import app.ads.OfferwallSdkManager;
import app.ads.PlayerMetaManager;
import app.ads.RewardManager;
import app.ads.SurveyManager;
import app.ads.TheoremReachManager;
import app.ads.VungleManager;
import app.auth.fragments.DailyBonusFragment;
import app.auth.fragments.InviteFragment;
import app.auth.fragments.OrderHistoryFragment;
import app.auth.fragments.RedeemPointsFragment;
import app.navdrawer.NavDrawerActivity;
import app.util.AppUtils;

import net.jalvitro.steampowers.R;

/**
 * The launcher: four tabs, picked by the int extra "FragmentSeq" (0 Earn, 1 Redeem, 2 Invite,
 * 3 Orders).
 */
public class NavdrawerHomeActivity extends NavDrawerActivity {

    /**
     * Index i is both the tab title and the page number getItem turns into a fragment, and
     * getCount is this array's length. A new tab therefore needs an entry here and a case in
     * getItem, in the same position.
     */
    public static final String[] TABS = {"Earn", "Redeem", "Invite", "Orders"};
    public ViewPager viewPager;

    @Override
    public int getCheckedItemId() {
        return R.id.nav_item_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Signed out: the base class's onResume sends the user to login and finishes this
        // screen, so neither the tabs nor the offer managers are set up.
        if (userName == null) {
            return;
        }
        viewPager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; other loaded pages stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new DailyBonusFragment();
                    case 1:
                        return new RedeemPointsFragment();
                    case 2:
                        return new InviteFragment();
                    // Any position other than 0 to 2 gives the orders page; with a count of 4 that
                    // can only be position 3.
                    default:
                        return new OrderHistoryFragment();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Without the extra the Earn tab shows; ViewPager clamps an index outside 0 to 3 to the
        // nearest valid tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("FragmentSeq", 0));
        initOfferManagers(userName);
    }

    /**
     * The Earn tiles' show methods need the state set here; nothing else calls these.
     */
    public final void initOfferManagers(String username) {
        // Each manager is built only while its static instance is still null, but init runs on
        // every call. A recreated screen therefore hands its new instance and the user name to the
        // existing managers.
        if (OfferwallManager.instance == null) OfferwallManager.instance = new OfferwallManager();
        OfferwallManager.instance.init(this, username);
        if (OfferwallSdkManager.instance == null) OfferwallSdkManager.instance = new OfferwallSdkManager();
        OfferwallSdkManager.instance.init(this, username);
        if (TheoremReachManager.instance == null) TheoremReachManager.instance = new TheoremReachManager();
        TheoremReachManager.instance.init(this, username);
        if (VungleManager.instance == null) VungleManager.instance = new VungleManager();
        VungleManager.instance.init(this, username);
        if (RewardManager.instance == null) RewardManager.instance = new RewardManager();
        RewardManager.instance.init(this, username);
        if (SurveyManager.instance == null) SurveyManager.instance = new SurveyManager();
        SurveyManager.instance.init(this, username);
        if (AyetManager.instance == null) AyetManager.instance = new AyetManager();
        AyetManager.instance.init(this, username);
        // These two managers get only the user id, not the activity.
        AdscendManager.getInstance().setUserId(username);
        if (AdColonyManager.instance == null) AdColonyManager.instance = new AdColonyManager();
        AdColonyManager.instance.init(this, username);
        if (PlayerMetaManager.instance == null) PlayerMetaManager.instance = new PlayerMetaManager();
        PlayerMetaManager.instance.setPlayerId(username);
        // The Fyber tile shows this dialog, and its OfferCallback dismisses it.
        if (DialogHolder.instance == null) DialogHolder.instance = new DialogHolder();
        // A fresh dialog is built on every call, so the holder always has one tied to the latest
        // instance of this screen.
        DialogHolder.instance.progressDialog = AppUtils.createProgressDialog(this, "Fetching offers...");
    }

    /**
     * Reached with REORDER_TO_FRONT (purchase result, drawer). Without the extra the tab stays.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent for any code that reads it
        // later.
        setIntent(intent);
        viewPager.setCurrentItem(intent.getIntExtra("FragmentSeq", viewPager.getCurrentItem()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The OfferToro tile's spinner is closed here, on return from its wall.
        if (OfferwallSdkManager.instance != null) {
            // The null check covers a resume before any manager instance exists, for example on
            // the signed-out path, where initOfferManagers never runs.
            OfferwallSdkManager.instance.dismissDialog();
        }
    }
}
