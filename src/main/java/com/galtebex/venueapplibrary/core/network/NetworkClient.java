/*
 * Builds Retrofit service proxies for a base URL, each call with a new Retrofit instance and a new
 * OkHttp client from CMWSEndpoint.
 */
package com.galtebex.venueapplibrary.core.network;

import com.galtebex.venueapplibrary.connectionmanager.CMWSEndpoint;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class NetworkClient
{
    private static OkHttpClient httpClient = null;

    /**
     * Adds the Simple XML converter, so response bodies are parsed from XML into the declared
     * types.
     */
    public static <T> T getApiService(Class<T> serviceClass_, String baseUrl_)
    {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl( baseUrl_ )
            .client(CMWSEndpoint.createOkHttpClient(true))
            .addConverterFactory(SimpleXmlConverterFactory.create())
            .build();
        return retrofit.create(serviceClass_);
    }

    /**
     * Adds no converter, so its methods can only use types Retrofit handles itself, such as
     * ResponseBody.
     */
    public static <T> T getSecureApiService(Class<T> serviceClass_, String baseUrl_)
    {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl( baseUrl_ )
            .client(CMWSEndpoint.createOkHttpClient(true))
            .build();
        return retrofit.create(serviceClass_);
    }
}
