/*
 * Single shared no-op listener passed when the AdGate offer wall is shown, so closing the wall
 * triggers nothing.
 */
package app.ads;

import com.adgatemedia.sdk.classes.AdGateMedia;

public final class EmptyCallback implements AdGateMedia.OnOfferWallClosed {

    public static final EmptyCallback INSTANCE = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    public final void onOfferWallClosed() {
    }

}
