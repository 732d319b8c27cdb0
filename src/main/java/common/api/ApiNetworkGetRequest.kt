/*
 * Sends a GET request with the shared Ktor client, adding query parameters and, when asked,
 * authorization, language and caller headers. With the cache flag on, the response is passed to
 * processNetworkResponse together with the cached entry and the status callback. With the flag
 * off, the raw body text is returned. A failure in the tokenless request yields an empty string.
 * Other failures report ERROR through processStatus and return "{}".
 */
package common.api

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext

internal suspend fun Api.networkGetRequest(
    url: String,
    queryParameters: List<ApiGetQueryParameter>,
    applicationContext: PersistentCacheApplicationContext,
    cachedResponse: PersistentCache?,
    headers: Map<String, String>,
    includeToken: Boolean,
    locale: String?,
    useCacheFeatureFlag: Boolean,
    processStatus: ((String?, String?) -> Unit)?
): String {
    return try {
        val client = client
        // With includeToken the request carries Authorization, Accept-Language and the caller's
        // headers. Without it, only the URL and query parameters are sent.
        if(includeToken){
            val response = client.get {
                url(url)
                url {
                    // Null keys or values are sent as empty strings. Each pair is appended, so a
                    // repeated key produces repeated parameters.
                    queryParameters.forEach { queryParameter ->
                        it.parameters.append(queryParameter.key ?: "", queryParameter.value ?: "")
                    }
                }
                headers {
                    // Add Authorization token if available
                    if (returnToken().isNotBlank()) {
                        append(HttpHeaders.Authorization, "Bearer " + returnToken())
                    }
                    // Add Locale header
                    if (!locale.isNullOrBlank()) {
                        append(HttpHeaders.AcceptLanguage, locale)
                    } else {
                        // A fixed English preference is used when no locale is given.
                        append(HttpHeaders.AcceptLanguage, "en-US,en;q=0.9")
                    }
                    // Caller headers are appended after the defaults, so a key already set above
                    // gets an extra value rather than having its value replaced.
                    headers.forEach { (key, obj) ->
                        append(key, obj)
                    }
                }
            }
            // The cached entry is passed along so processNetworkResponse can work with both the
            // fresh response and the stored one.
            if (useCacheFeatureFlag) {
                processNetworkResponse(
                    response,
                    cachedResponse = cachedResponse,
                    applicationContext = applicationContext,
                    null,
                    processStatus = processStatus
                )
            } else {
                response.body<String>()
            }
        }else{
            // failures of the request without token yield an empty body
            try {
                val response = client.get {
                    url(url)
                    url {
                        queryParameters.forEach { queryParameter ->
                            it.parameters.append(queryParameter.key ?: "", queryParameter.value ?: "")
                        }
                    }
                }
                // Every throwable here, including one from processNetworkResponse, is caught by
                // the inner handler, so this branch never reaches the ERROR report below.
                if (useCacheFeatureFlag) {
                    processNetworkResponse(
                        response,
                        cachedResponse = cachedResponse,
                        applicationContext = applicationContext,
                        null,
                        processStatus = processStatus
                    )
                } else {
                    response.body<String>()
                }
            } catch (e: Throwable) {
                ""
            }
        }
    } catch (e: Throwable) {
        // Only failures from the token branch reach this handler. They notify the caller with
        // ERROR and "{}" before returning "{}".
        processStatus?.invoke("ERROR", "{}")
        "{}"
    }
}
