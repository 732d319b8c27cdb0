/*
 * Uploads a consumer avatar in two steps and checks its state afterwards.
 * requestUploadAuthorization POSTs to the media endpoint with the stored bearer token, retrying on
 * 429, and decodes the reply into a MediaUploadAuth. The caller then passes a presigned URL to
 * uploadBinary, which PUTs the JPEG bytes through a throwaway client. fetchMediaStatus later reads
 * the media state by id through the shared Api under its own persistent-cache context.
 */
package api.media

import common.api.Api
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.http.content.TextContent
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 用户头像媒体上传 API。
 *
 * 上传二段式：
 * 1. [requestUploadAuthorization] 申请预签名上传授权 → [MediaUploadAuth]
 * 2. [uploadBinary] 把图片 PUT 到预签名 URL
 */
class ConsumerAvatarMediaApi : KoinComponent {

    companion object {
        const val MEDIA_PATH = "ltk/commenting/v1/media"

        /** 媒体状态查询使用的持久缓存命名空间。 */
        const val APPLICATION_MEDIA_CONTEXT = "consumer_avatar_media"

        /**
         * Counts total requests, not retries: three 429 replies in a row mean three requests and
         * two waits, so at most 10 seconds of delay.
         */
        private const val MAX_AUTH_RETRIES = 3

        /** 429 后固定等待 5s 再重试。 */
        private const val AUTH_RETRY_DELAY_MS = 5_000L

        /**
         * Unknown fields are ignored, so extra fields in server replies do not make decoding fail.
         */
        val mediaJson = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    private val api: Api by inject()

    /** 未登录或 token 为空白 / "null" 时返回 null。 */
    private fun authHeader(): String? {
        val accessToken = api.applicationStorage.account.loadAuth()?.accessToken ?: return null
        if (accessToken.isBlank() || accessToken == "null") return null
        return accessToken
    }

    /**
     * `POST ltk/commenting/v1/media` —— 申请预签名上传授权。
     *
     * 返回非 null：[MediaUploadAuth]；
     * 返回 null：非 2xx 响应（含 429 重试用尽）或解析失败。
     */
    suspend fun requestUploadAuthorization(): MediaUploadAuth? {
        var lastResponse: HttpResponse? = null
        // Example: 429, 429, 429 waits after attempts 1 and 2 but not after attempt 3. The loop
        // then exits holding the third 429, which the success check turns into null.
        for (attempt in 1..MAX_AUTH_RETRIES) {
            val client = api.client
            val method = HttpMethod.Post
            lastResponse = client.request {
                this.method = method
                url(api.buildConfig.API_URL_BASE_STRIPPED + MEDIA_PATH)
                // The endpoint gets an empty JSON object as its body.
                setBody(TextContent("{}", ContentType.Application.Json))
                headers {
                    authHeader()?.let { append(HttpHeaders.Authorization, "Bearer $it") }
                }
            }
            // 仅在 429 且还有剩余次数时等待后重试
            if (lastResponse.status == HttpStatusCode.TooManyRequests && attempt < MAX_AUTH_RETRIES) {
                delay(AUTH_RETRY_DELAY_MS)
                continue
            }
            break
        }
        // The range is never empty, so lastResponse is set by now; the elvis only satisfies the
        // nullable type.
        val response = lastResponse ?: return null
        return if (!response.status.isSuccess()) {
            null
        } else {
            // Any exception from reading or decoding the body becomes null instead of reaching the
            // caller.
            runCatching {
                val body = response.bodyAsText()
                mediaJson.decodeFromString(MediaUploadResponse.serializer(), body).toMediaUploadAuth()
            }.getOrNull()
        }
    }

    /**
     * `PUT <upload_url>` —— 用独立客户端把图片直传到预签名 URL，不带 token。
     *
     * 只返回响应是否为 2xx；客户端用完即关闭。
     */
    suspend fun uploadBinary(
        presignedUrl: String,
        imageBytes: ByteArray?,
    ): Boolean {
        // A new client per upload keeps the shared client's configuration and token away from the
        // presigned request.
        val client = HttpClient()
        try {
            val method = HttpMethod.Put
            val statement = HttpStatement(
                builder = HttpRequestBuilder().apply {
                    this.method = method
                    url(presignedUrl)
                    setBody(imageBytes)
                    headers {
                        append(HttpHeaders.ContentType, "image/jpeg")
                    }
                },
                client = client,
            )
            // Exceptions from execute are not caught here and reach the caller; the finally block
            // still closes the client first.
            val response: HttpResponse = statement.execute()
            return response.status.isSuccess()
        } finally {
            client.close()
        }
    }

    /**
     * `GET ltk/commenting/v1/media/{media_id}` —— 复查 [MediaState]。
     *
     * 请求失败、解析失败或响应中没有 media 时返回 null。
     */
    suspend fun fetchMediaStatus(mediaId: String): MediaState? {
        // Errors thrown by api.get become null. Because useCacheFeatureFlag is false, the cache
        // flag is off for this status check.
        val body = runCatching {
            api.get(
                api.buildConfig.API_URL_BASE_STRIPPED + "$MEDIA_PATH/$mediaId",
                emptyList(),
                useCacheFeatureFlag = false,
                applicationContext = PersistentCacheApplicationContext(
                    context = APPLICATION_MEDIA_CONTEXT,
                ),
            )
        }.getOrNull() ?: return null
        return runCatching {
            // Gives null when the reply has no media object or fails to decode.
            mediaJson.decodeFromString(MediaStatusResponse.serializer(), body).media?.state
        }.getOrNull()
    }
}
