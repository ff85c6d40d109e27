/*
 * Holds one provider's ad offer; getParams creates an empty extras object on first use and returns
 * that same object on every later call.
 */
package app.ads.model;

import app.sdk.config.extras.AdExtras;

public class AdOffer {

    public String provider;
    public String label;
    public String networkName;
    public String adUnit;
    public AdExtras params;

    public AdExtras getParams() {
        if (params != null) {
            return params;
        }
        params = new AdExtras();
        return params;
    }
}
