/*
 * Sends a JSON POST request and returns the reply as a string without throwing. The includeToken
 * flag picks between the Api's authenticated and plain clients, and also decides whether the auth
 * and language headers are added. With the cache flag on, the response, cache entry, context,
 * request body and status callback all go to api.processNetworkResponse, whose string is returned;
 * otherwise the raw body text is returned. Any failure becomes a one-key JSON object under
 * "exception".
 */
package common.api

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext

internal suspend fun networkPostJsonBody(
    api: Api,
    includeToken: Boolean,
    urlString: String,
    useCacheFeatureFlag: Boolean,
    cachedResponse: PersistentCache?,
    applicationContext: PersistentCacheApplicationContext,
    jsonBody: String?,
    processStatus: ((String?, String?) -> Unit)?,
    extraHeaders: Map<String, String>
): String {
    return try {
        val httpClient = if (includeToken) api.client else api.noOAuthClient

        val httpRequest = HttpRequestBuilder()
            .apply {
                method = HttpMethod.Post
                url(urlString)
                // A null jsonBody still sends an empty body typed as JSON.
                setBody(TextContent(jsonBody.orEmpty(), ContentType.Application.Json))
                headers {
                    if (includeToken) {
                        // A blank token leaves out Authorization, but Accept-Language is still
                        // sent.
                        if (api.returnToken().isNotBlank()) {
                            append("Authorization", "Bearer " + api.returnToken())
                        }
                        append("Accept-Language", "en-US,en;q=0.9")
                    }
                    // These come after the default headers, so a repeated name adds a second value
                    // instead of replacing the first.
                    extraHeaders.forEach {
                        append(it.key, it.value)
                    }
                }
                method = HttpMethod.Post
            }

        val httpStatement = HttpStatement(httpRequest, httpClient)
        val response = httpStatement.execute()

        if (useCacheFeatureFlag) {
            api.processNetworkResponse(
                response,
                cachedResponse,
                applicationContext,
                jsonBody,
                processStatus
            )
        } else {
            response.body<String>()
        }
    } catch (e: Throwable) {
        // Escaped message in quotes, or a bare null when there is no message
        "{\"exception\":" + ((e.message)
            ?.replace("\\", "\\\\")
            ?.replace("\"", "\\\"")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
            ?.replace("\t", "\\t")
            ?.let { "\"$it\"" } ?: "null") + "}"
    }
}
