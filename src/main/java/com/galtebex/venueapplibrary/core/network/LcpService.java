package com.galtebex.venueapplibrary.core.network;

import com.galtebex.venue.launcher.model.HandlerConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Both calls return HandlerConfig, so the Retrofit instance needs an XML converter, such as the
 * one getApiService adds.
 */
public interface LcpService {
    //Launcher config info read from the service base URL
    @GET("/LauncherApp.xml")
    Call<HandlerConfig> getHandlerXml();

    //Launcher config info read from an explicit URL
    @GET
    Call<HandlerConfig> getHandlerXml(@Url String remoteNetworkConfigUrl);
}
