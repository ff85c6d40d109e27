/*
 * Abstract base type for banner events, with no members of its own.
 */
package app.ads.banner.event;

public abstract class BannerEvent {}
