package r1.m.a;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixtarel.sdk.IxtarelOffersActivity;

import offerwall.core.config.OfferwallConfig;

/**
 * Opens the offer wall; runs on its own thread because the advertising id lookup blocks.
 */
public class b implements Runnable {

    private final c sdk;
    private final String category;
    private final IxtarelOffersActivity.ViewConfig config;

    public b(c sdk, String category, IxtarelOffersActivity.ViewConfig config) {
        this.sdk = sdk;
        this.category = category;
        this.config = config;
    }

    @Override
    public void run() {
        // Without Play services the id stays unset and "aid" is not sent.
        try {
            OfferwallConfig.getInstance().advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(sdk.a).getId();
        } catch (Exception e) {
        }
        IxtarelOffersActivity.start(sdk.a, category, config);
    }
}
