/*
 * Banner request whose format is always BANNER; the constructor passes the placement id and result
 * type to the base class and does not keep the listener.
 */
package app.ads.banner;

import app.ads.model.AdResultType;
import app.ads.banner.impl.BannerEventListener;
import app.sdk.ads.AdFormat;
import app.ads.AdRequest;

public class BannerRequest extends AdRequest <BannerRequest, Object> {

    public BannerRequest(String placementId, AdResultType<Object> resultType, BannerEventListener listener){
        super(placementId, resultType);
    }

    @Override
    public AdFormat getFormat() {
        return AdFormat.BANNER;
    }
}
