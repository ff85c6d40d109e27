// Stand-in for OfferToro's offers listener.
package com.offertoro.sdk.interfaces;

public interface OfferWallListener {
    void onOWInitSuccess();

    void onOWInitFail(String error);
}
