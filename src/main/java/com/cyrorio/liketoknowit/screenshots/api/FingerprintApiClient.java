/*
 * Retrofit service that POSTs a Fingerprints body as JSON to a fixed absolute URL and delivers the
 * parsed LinksMainDelta, wrapped in ApiResponse, through LiveData.
 */
package com.cyrorio.liketoknowit.screenshots.api;

import androidx.lifecycle.LiveData;

import com.cyrorio.liketoknowit.api.ApiResponse;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FingerprintApiClient {

    @POST("https://api-gateway.example/api/ltk/v2/links/search/")
    @Headers("Content-Type: application/json")
    LiveData<ApiResponse<LinksMainDelta>> searchFingerprint(@Body Fingerprints fingerprints);


}
