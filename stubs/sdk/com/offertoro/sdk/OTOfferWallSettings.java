// Stand-in for OfferToro's settings holder.
package com.offertoro.sdk;

/**
 * OfferToro fills these through configInit(appId, secretKey, userId); this stub exposes them as
 * public fields instead.
 */
public class OTOfferWallSettings {
    private static final OTOfferWallSettings INSTANCE = new OTOfferWallSettings();
    public String appId, secretKey, userId;

    public static OTOfferWallSettings getInstance() {
        return INSTANCE;
    }
}
