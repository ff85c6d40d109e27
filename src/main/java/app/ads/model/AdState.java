/*
 * Offer loading states, each with a visible flag that is true only for READY_TO_SHOW_OFFERS; the
 * second constructor argument is dropped.
 */
package app.ads.model;

public enum AdState {


    READY_TO_CHECK_OFFERS(false, true),
    REQUESTING_OFFERS(false, false),
    READY_TO_SHOW_OFFERS(true, true),
    SHOWING_OFFERS(false, false),
    ;

    public final boolean visible;

    AdState(boolean visible, boolean unused) {
        this.visible = visible;
    }
}
