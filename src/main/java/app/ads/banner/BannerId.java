/*
 * Identifies a banner by placement id and size, and treats two ids as equal when their toString
 * texts (placement id, a space, then size) match.
 */
package app.ads.banner;

public class BannerId {

    public String placementId;
    public BannerSize size;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || BannerId.class != other.getClass()) return false;
        BannerId bannerId = (BannerId) other;
        return toString().equals(bannerId.toString());
    }

    @Override
    public String toString() {
        return placementId + " " + size.toString();
    }
}
