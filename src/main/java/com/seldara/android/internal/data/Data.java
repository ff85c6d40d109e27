package com.seldara.android.internal.data;

import com.squareup.moshi.Moshi;

/**
 * The one Moshi instance of the SDK's JSON models.
 */
public final class Data {

  private static final Moshi MOSHI = new Moshi.Builder().build();

  public static Moshi getMoshi() {
    return MOSHI;
  }
}
