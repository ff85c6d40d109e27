// Stand-in for AdColony's AdColonyInterstitial.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    /** How many ads were shown; a real one opens its full-screen ad here. */
    public static int shown;

    public boolean show() {
        shown++;
        return true;
    }
}
