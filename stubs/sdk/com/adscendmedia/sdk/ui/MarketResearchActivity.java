// Stand-in for Adscend Media's MarketResearchActivity: the wall is unavailable.
package com.adscendmedia.sdk.ui;

import android.content.Context;
import android.content.Intent;

public class MarketResearchActivity {
    public static Intent a(Context context, String publisherId, String wallId, String subId) {
        throw new IllegalStateException("offer wall unavailable");
    }
}
