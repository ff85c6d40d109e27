/*
 * Width and height in one holder, both zero until set; toString gives, for example, 320x50.
 */
package app.ads.banner;

public class BannerSize {

    public int width;
    public int height;

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
