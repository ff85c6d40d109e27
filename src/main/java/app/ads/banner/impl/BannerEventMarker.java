/*
 * Marker interface with no methods, implemented by the banner ad controller.
 */
package app.ads.banner.impl;

public interface BannerEventMarker {}
