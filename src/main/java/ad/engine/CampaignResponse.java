/*
 * Parses a REST response body into campaigns keyed by the hash code of each campaign's hash
 * string. Campaign holds the fields read from one JSON entry and lazily caches its two
 * rewarded-video checks. EndCard pairs each end-screen URL with an optional list of assets.
 */
package ad.engine;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public final class CampaignResponse extends RestResponse {

    public SparseArray<Campaign> campaigns;

    /**
     * Returns null when the response or its body is null or empty, or when any parse step throws.
     * If the body has no "data" key, the result has a status code but campaigns stays null.
     */
    public static CampaignResponse parseResponse(final RestClient.Response obj) {


        if (obj != null && !TextUtils.isEmpty(obj.body)) try {
            JSONObject json = new JSONObject(obj.body);
            CampaignResponse response = new CampaignResponse();

            response.code = obj.statusCode;
            // Common fields are parsed by the parent class before the campaign list.
            response.parseJson(json);

            int numOfCampaigns = json.optInt("numOfCampaigns");

            if (json.has("data")) {
                JSONArray campaigns = json.getJSONArray("data");

                response.campaigns = new SparseArray<Campaign>();
                for (int i = 0; i < campaigns.length(); i++) {
                    // The cast throws if an entry is not a JSON object, and the whole response
                    // then becomes null.
                    JSONObject jsonObject = (JSONObject) campaigns.get(i);
                    Campaign campaign = Campaign.parseCampaign(jsonObject);
                    if (campaign != null) {
                        // append is keyed by getId, so two entries with the same hash leave only
                        // the later one.
                        response.campaigns.append(campaign.getId(), campaign);
                    }
                }

            }
            return response;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }


    public static class Campaign {
        public boolean ready;
        public String videoUrl;
        public String zippedUrl;
        public String preparedTrackingUrl;

        public String type;
        public String tag;
        public String packageId;
        public String adUnitType;
        public String campaignId;
        public String impressionId;
        public String hash;


        public int rewardAmount;
        public String rewardMethod;
        public String baseUrl;
        public String customImage;
        public String orientation;

        public List<String> playableAssetUrls;

        public List<EndCard> endCards;

        public Boolean rewardedVideoCache = null;
        public Boolean rewardedTypeCache = null;

        /**
         * Returns null only when obj is null. If a field read throws, the partly filled campaign
         * is still returned, because it is created before the failing step.
         */
        public static Campaign parseCampaign(JSONObject obj) {
            Campaign campaign = null;
            if (obj != null) {
                try {
                    campaign = new Campaign();
                    // optString yields an empty string for missing keys, so these fields are never
                    // null after a successful parse.
                    campaign.impressionId = obj.optString("impressionId");
                    campaign.campaignId = obj.optString("campaignId");
                    campaign.hash = obj.optString("hash");
                    campaign.videoUrl = obj.optString("videoUrl");
                    campaign.zippedUrl = obj.optString("zippedUrl");
                    String trackingUrl = obj.optString("trackingUrl");
                    campaign.preparedTrackingUrl = obj.optString("preparedTrackingUrl");

                    String md5 = obj.optString("md5");
                    campaign.type = obj.optString("type");
                    campaign.tag = obj.optString("tag");
                    campaign.packageId = obj.optString("androidPackageId");
                    campaign.adUnitType = obj.optString("adUnitType");


                    campaign.rewardAmount = obj.optInt("rewardAmount");
                    campaign.rewardMethod = obj.optString("rewardMethod");
                    campaign.baseUrl = obj.optString("baseUrl");
                    campaign.customImage = obj.optString("customImage");
                    campaign.orientation = obj.optString("orientation");


                    // playableAssetUrls stays null when the key is missing or JSON null.
                    if (obj.has("playableAssetsUrls") && !obj.isNull("playableAssetsUrls")) {
                        campaign.playableAssetUrls = AppUtils.jsonToStringList(obj.getJSONArray("playableAssetsUrls"));
                    }

                    campaign.endCards = EndCard.parseEndCards(obj);

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            return campaign;
        }


        /**
         * The Boolean cache is null until the first call; afterwards adUnitType is not read again.
         * For example, "Rewarded_Video" gives true because the comparison ignores case.
         */
        public final boolean isRewardedVideo() {
            if (rewardedVideoCache == null) {
                rewardedVideoCache = false;
                if (!TextUtils.isEmpty(adUnitType)) {
                    rewardedVideoCache = adUnitType.equalsIgnoreCase("rewarded_video");
                }
            }
            return rewardedVideoCache;
        }

        /**
         * Same lazy caching as isRewardedVideo, but it tests the type field against
         * "rewardedVideo".
         */
        public final boolean isRewardedVideoType() {
            if (rewardedTypeCache == null) {
                rewardedTypeCache = false;
                if (!TextUtils.isEmpty(type)) {
                    rewardedTypeCache = type.equalsIgnoreCase("rewardedVideo");
                }
            }
            return rewardedTypeCache;
        }

        /**
         * Campaigns with equal hash strings share an id, which is how both caches detect
         * duplicates.
         */
        public int getId() {
            return hash.hashCode();
        }


    }

    /**
     * End cards of a campaign
     */
    public static class EndCard {

        public EndCard(final String url) {
            this.url = url;
        }

        public String url;
        public List<String> assets;


        /**
         * Returns null only for a null object. It returns an empty list when "endUrl" is missing,
         * and skips empty URLs.
         */
        public static List parseEndCards(JSONObject obj) {
            List<EndCard> endCards = null;
            if (obj != null) {
                try {
                    endCards = new ArrayList<EndCard>();
                    if (obj.has("endUrl") && !obj.isNull("endUrl")) {
                        List<String> urls = AppUtils.jsonToStringList(obj.getJSONArray("endUrl"));
                        if (AppUtils.isCollectionNotEmpty(urls)) {
                            for (String url : urls) {
                                if (!TextUtils.isEmpty(url))
                                    endCards.add(new EndCard(url));
                            }
                        }
                    }
                    if (obj.has("endAssets") && !obj.isNull("endAssets")) {
                        JSONArray endAssets = obj.getJSONArray("endAssets");
                        // Assets are matched to end cards by position: the i-th card gets the i-th
                        // array in "endAssets". If that array is shorter, the read throws, and the
                        // earlier cards keep their assets.
                        for (int i = 0; i < endCards.size(); i++) {
                            EndCard endcard = endCards.get(i);
                            List<String> list = AppUtils.jsonToStringList(endAssets.getJSONArray(i));
                            endcard.assets = list;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return endCards;
        }


    }
}
