/*
 * Generic marker type for a request's result, with no methods.
 */
package app.ads.model;

public interface AdResultType<V> {}
