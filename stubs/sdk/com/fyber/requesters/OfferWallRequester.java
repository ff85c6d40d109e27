// Stand-in for Fyber's OfferWallRequester: no offers.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfferWallRequester {
    private final RequestCallback callback;

    public OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public void request(Context context) {
        // Always fails; Fyber's can call onAdAvailable instead.
        new Handler(Looper.getMainLooper()).post(() -> callback.onRequestError(new RequestError("No offers available")));
    }
}
