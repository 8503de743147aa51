/*
 * Retrofit endpoint that fetches the supported-language list as a raw, unparsed JSON response
 * body.
 */
package com.galtebex.venueapplibrary.language;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LanguageListService {

    @GET("/language/SupportedLanguageList.json")
    public Call<ResponseBody> getSupportLanguageListJson();
}
