package com.ixtarel.sdk;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import offerwall.core.config.OfferwallConfig;

/**
 * Opens the offer wall; runs on its own thread because the advertising id lookup blocks.
 */
public class OffersLauncher implements Runnable {

    private final Ixtarel sdk;
    private final String category;
    private final IxtarelOffersActivity.ViewConfig config;

    public OffersLauncher(Ixtarel sdk, String category, IxtarelOffersActivity.ViewConfig config) {
        this.sdk = sdk;
        this.category = category;
        this.config = config;
    }

    @Override
    public void run() {
        // Without Play services the id stays unset and "aid" is not sent.
        try {
            OfferwallConfig.getInstance().advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(sdk.context).getId();
        } catch (Exception e) {
        }
        IxtarelOffersActivity.start(sdk.context, category, config);
    }
}
