/*
 * Declares the backend endpoints. Relative paths resolve against the client's base URL, so the
 * interceptor adds device parameters to them. fetchUrl and downloadUrl take a full URL, which gets
 * those parameters only when it starts with that base.
 */
package com.seldara.android.internal.network;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.seldara.android.internal.data.CacheItem;
import com.seldara.android.internal.data.Session;
import com.seldara.android.internal.data.offers.OfferCompletion;

public interface ApiService {

  @GET
  Call<ResponseBody> fetchUrl(@Url String url);

  @GET
  @Streaming
  Call<ResponseBody> downloadUrl(@Url String url);

  @GET("click")
  Call<Void> trackClick(@Query("cid") long cid);

  @GET("videoplay")
  Call<Void> trackVideoPlay(@Query("cid") long cid);

  @GET("videocomplete")
  Call<Void> trackVideoComplete(@Query("cid") long cid);

  @GET("session")
  Call<ApiResponse<Session>> getSession();

  @GET("cache")
  Call<ApiResponse<List<CacheItem>>> getCache(@Query("standard") boolean standard,
      @Query("rewarded") boolean rewarded);

  @GET("statuscheck")
  Call<ApiResponse<Boolean>> checkStatus(@Query("ids") String ids);

  @GET("wallopen")
  Call<Void> trackWallOpen();

  @GET("checkforoffercompletion")
  Call<ApiResponse<OfferCompletion>> checkOfferCompletion(@Query("salt") String salt);
}
