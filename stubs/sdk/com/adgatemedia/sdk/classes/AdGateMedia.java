// Stand-in for the AdGate Media offer-wall SDK: loads no offers.
package com.adgatemedia.sdk.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AdGateMedia {
    private static final AdGateMedia INSTANCE = new AdGateMedia();

    public static AdGateMedia getInstance() {
        return INSTANCE;
    }

    public void loadOfferWall(Context context, String wallCode, String userId, HashMap<String, String> subIds,
            OnOfferWallLoadSuccess onLoaded, OnOfferWallLoadFailed onFailed) {
        // Every call fails with a fixed reason and ignores its arguments; AdGate's real SDK
        // fetches the wall and can succeed.
        new Handler(Looper.getMainLooper()).post(() -> onFailed.onOfferWallLoadFailed("No offers available"));
    }

    public void showOfferWall(Context context, OnOfferWallClosed onClosed) {
        new Handler(Looper.getMainLooper()).post(onClosed::onOfferWallClosed);
    }

    public interface OnOfferWallLoadSuccess {
        void onOfferWallLoadSuccess();
    }

    public interface OnOfferWallClosed {
        void onOfferWallClosed();
    }

    public interface OnOfferWallLoadFailed {
        void onOfferWallLoadFailed(String reason);
    }
}
