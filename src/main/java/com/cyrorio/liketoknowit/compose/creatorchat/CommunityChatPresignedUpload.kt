/*
 * Sends a JPEG byte array to a presigned URL in one blocking PUT through a single shared OkHttp
 * client and reports only whether the response status was 2xx.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import com.fullstory.FS
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object CommunityChatPresignedUpload {
    private val client: OkHttpClient = OkHttpClient.Builder()
        .apply { FS.okhttp_addInterceptors(this) }
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    fun putJpeg(
        presignedUrl: String,
        jpegBytes: ByteArray
    ): Boolean {
        val body = jpegBytes.toRequestBody("image/jpeg".toMediaType())
        val request = Request.Builder()
            .url(presignedUrl)
            .put(body)
            .build()
        // execute() blocks the calling thread. A network failure throws IOException instead of
        // returning false.
        client.newCall(request).execute().use { response ->
            return response.isSuccessful
        }
    }
}
