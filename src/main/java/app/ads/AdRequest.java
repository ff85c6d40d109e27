/*
 * Base for ad requests that report their ad format; the constructor keeps neither argument.
 */
package app.ads;

import app.ads.model.AdResultType;
import app.sdk.ads.AdFormat;

public abstract class AdRequest<V extends AdRequest<V, U>, U> {

    public AdRequest(String placementId, AdResultType<U> resultType){

    }

    public abstract AdFormat getFormat();
}
