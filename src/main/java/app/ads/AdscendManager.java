/*
 * Opens the Adscend market-research and offer-wall screens as new activities. Both pass the shared
 * static userId that setUserId writes. Any failure while building or starting the intent ends in
 * an "Error" toast instead of an exception.
 */
package app.ads;

import android.app.Activity;

import app.util.AppUtils;

import com.adscendmedia.sdk.ui.MarketResearchActivity;
import com.adscendmedia.sdk.ui.OffersActivity;

public class AdscendManager {

    public static AdscendManager instance;
    /**
     * Static, so an id set through any instance applies to every later call of both show methods.
     */
    public static String userId = "";

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static AdscendManager getInstance() {
        if (instance == null)
            instance = new AdscendManager();
        return instance;
    }

    public void showMarketResearch(Activity activity) {

        try {
            activity.startActivity(MarketResearchActivity.getIntentForMarketResearch(activity, "YOUR_PUBLISHER_ID", "YOUR_SURVEY_WALL_ID", userId));
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }

    }

    public void setUserId(String userId) {
        // Stores the id behind an "ansp-" prefix, not the raw id.
        AdscendManager.userId = "ansp-" + userId;
    }


    public void showOffers(Activity activity) {

        try {
            activity.startActivity(OffersActivity.getIntentForOfferWall(activity, "YOUR_PUBLISHER_ID", "YOUR_OFFER_WALL_ID", userId));

        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }

    }

}
