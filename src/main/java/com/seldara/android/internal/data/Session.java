package com.seldara.android.internal.data;

/**
 * Reply of the session endpoint; the SDK reads none of its fields.
 */
public final class Session {
}
