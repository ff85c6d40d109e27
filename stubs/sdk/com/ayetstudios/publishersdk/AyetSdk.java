// Stand-in for the ayeT-Studios publisher SDK: its offer wall is a plain screen of its own with no offers.
package com.ayetstudios.publishersdk;

import android.app.Application;
import android.content.Intent;

public class AyetSdk {
    private static String apiKey;

    public static void init(Application application, String apiKey) {
        AyetSdk.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void showOfferwall(Application application) {
        application.startActivity(new Intent(application, OfferwallActivity.class).putExtra("apiKey", apiKey)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
