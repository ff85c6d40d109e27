package com.seldara.android;

import android.app.Activity;
import android.content.Context;

import app.util.AppUtils;

import com.seldara.android.internal.EventTracker;
import com.seldara.android.internal.network.AdApiClient;

import java.util.Map;
import java.util.UUID;

/**
 * seldara SDK entry: player metadata and the offer wall, through AdApiClient.
 */
public class Seldara {

    public static final String BASE_URL = "https://seldara.example/";

    private static final Seldara INSTANCE = new Seldara();

    private AdApiClient client;
    private Map<String, String> params;

    public static Seldara get() {
        return INSTANCE;
    }

    public synchronized void setPlayerMetaData(PlayerMetaData metaData) {
        params = metaData.values;
        if (client != null) client.replaceParams(params);
    }

    /** Created on first use; the event tracker reports through the same client. */
    public synchronized AdApiClient client(Context context) {
        if (client == null) {
            client = new AdApiClient(context, BASE_URL);
            if (params != null) client.replaceParams(params);
            EventTracker.get().client = client;
        }
        return client;
    }

    /** The wall address carries the device parameters, so it is built off the UI thread. */
    public void showOfferWall(Activity activity) {
        AdApiClient api = client(activity);
        EventTracker.executor.submit(() -> {
            String url = api.buildWallUrl(UUID.randomUUID().toString());
            try {
                api.getApi().trackWallOpen().execute();
            } catch (Exception e) {
            }
            activity.runOnUiThread(() -> AppUtils.openUrl(activity, url));
        });
    }
}
