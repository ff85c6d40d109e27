// Stand-in for the ayeT-Studios publisher SDK: the offer wall is unavailable.
package com.ayetstudios.publishersdk;

import android.app.Application;

public class AyetSdk {
    private static boolean initialized;

    public static void init(Application application, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void showOfferwall(Application application) {
        throw new IllegalStateException("offer wall unavailable");
    }
}
