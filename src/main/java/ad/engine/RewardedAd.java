/*
 * Keeps one rewarded ad object per id in a shared static map, with a null id stored under the
 * empty-string key. canShow logs a hint when the sdk is uninitialized and returns false either
 * way.
 */
package ad.engine;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd extends AdCallback<RewardedAd, Object> {

    public static final Map<String, RewardedAd> instances = new HashMap<>();

    /**
     * Synchronized on the class, so repeated calls with the same id return the same object.
     */
    public static synchronized RewardedAd getRewardedAd(String adId) {
        if (adId == null) {
            adId = "";
        }
        RewardedAd ad = instances.get(adId);
        if (ad == null) {
            synchronized (RewardedAd.class) {
                ad = instances.get(adId);
                if (ad == null) {
                    ad = new RewardedAd();
                    ad.adId = adId;
                    instances.put(adId, ad);
                }
            }
        }
        return ad;
    }

    @Override
    public boolean canShow() {
        AdSdk.isInitialized();
        return false;
    }

    @Override
    public String getAdContent() {
        // This type provides no ad content, image or click URL.
        return null;
    }

    public String getImageUrl() { return null;  }

    public String getClickUrl() { return null;  }
}
