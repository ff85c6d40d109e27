/*
 * Marker interface with no methods, taken by the banner request constructor.
 */
package app.ads.banner.impl;

public interface BannerEventListener {}
