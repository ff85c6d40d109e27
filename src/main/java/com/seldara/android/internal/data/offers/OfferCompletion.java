package com.seldara.android.internal.data.offers;

/**
 * Reply of the offer completion check; the SDK reads none of its fields.
 */
public final class OfferCompletion {
}
