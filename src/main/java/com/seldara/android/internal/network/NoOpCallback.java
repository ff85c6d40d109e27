package com.seldara.android.internal.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback that discards both the response and any failure, so a ping's outcome never reaches
 * whoever sent it.
 */
public class NoOpCallback implements Callback<ResponseBody> {

  public final AdApiClient service;

  public NoOpCallback(AdApiClient service) {
    this.service = service;
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    // Ignore
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    // Ignore
  }
}
