package app.ads.banner;

public class BannerId {

    public String placementId;
    public BannerSize size;

    @Override
    public boolean equals(Object method) {
        if (this == method) return true;
        if (method == null || BannerId.class != method.getClass()) return false;
        BannerId bannerId = (BannerId) method;
        return toString().equals(bannerId.toString());
    }

    @Override
    public String toString() {
        return placementId + " " + size.toString();
    }
}
