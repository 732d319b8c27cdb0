/*
 * Retrofit endpoint that downloads a remote file as a String, sending the path unescaped plus a
 * "unique" query value.
 */
package com.cyrorio.liketoknowit.patcher.api

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PatcherItemsApiClient {
    @GET("{filepath}")
    suspend fun getRemoteFile(@Path(value = "filepath", encoded = true) filepath: String,
                            @Query("unique") unique: String):String
}
