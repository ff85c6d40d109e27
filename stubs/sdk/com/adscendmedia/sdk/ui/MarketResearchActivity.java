// Stand-in for Adscend Media's MarketResearchActivity: a plain survey wall screen that has no offers.
package com.adscendmedia.sdk.ui;

import android.content.Context;
import android.content.Intent;

public class MarketResearchActivity extends OffersActivity {
    public static Intent getIntentForMarketResearch(Context context, String publisherId, String wallId, String subId) {
        return wall(context, MarketResearchActivity.class, publisherId, wallId, subId);
    }
}
