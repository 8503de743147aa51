/*
 * Retrofit interface that fetches the destination list for a context as a raw response body.
 */
package com.galtebex.venueapplibrary.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DestinationService {

  @GET("/api/RcGuiPlans/getDestinationList")
  Call<ResponseBody> getDestinationList(@Query("context") String context);

}
