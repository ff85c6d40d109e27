/*
 * Interstitial request whose format is always INTERSTITIAL; its result type is bound to
 * InterstitialListener, and both constructor arguments go to the base class.
 */
package app.ads.interstitial;

import app.ads.model.AdResultType;
import app.sdk.ads.AdFormat;
import app.ads.AdRequest;

public class InterstitialRequest extends AdRequest<InterstitialRequest, InterstitialListener> {

    public InterstitialRequest(String placementId, AdResultType<InterstitialListener> resultType) {
        super(placementId, resultType);
    }

    @Override
    public AdFormat getFormat() {
        return AdFormat.INTERSTITIAL;
    }

}
