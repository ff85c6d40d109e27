package ad.engine;

/**
 * Mutable holder pairing a campaign id with its tracking URL; both fields start as null.
 */
public class UrlPair {
    public String campaignId = null;
    public String trackingUrl = null;
}
