// Stand-in for the Vungle SDK: initialises, never has an ad.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle {
    private static boolean initialized;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        post(callback::onSuccess);
    }

    /**
     * Empty; Vungle's sets the rewarded close-dialog text.
     */
    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> callback.onError(placementId, new VungleException(1)));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Always false; Vungle's is true for a cached ad.
     */
    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        post(() -> callback.onError(placementId, new VungleException(1)));
    }
}
