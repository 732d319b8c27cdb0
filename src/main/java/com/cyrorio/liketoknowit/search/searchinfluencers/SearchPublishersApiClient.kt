/*
 * Declares the profile search endpoint twice for Retrofit: one form returns a LiveData-wrapped
 * ApiResponse, the other an RxJava Single. Both send the same GET request with the query parameter
 * and an optional Authorization header, which Retrofit leaves out when the token is null.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publishers.api.ProfileIds

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SearchPublishersApiClient {

    @GET("profiles/search/")
    fun searchPublishers(
        @Header("Authorization") token: String? = null,
        @Query("query") query: String
    ): LiveData<ApiResponse<ProfileIds?>>

    @GET("profiles/search/")
    fun searchPublishersRx(
        @Header("Authorization") token: String? = null,
        @Query("query") query: String
    ): Single<ProfileIds?>
}
