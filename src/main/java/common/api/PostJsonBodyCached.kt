/*
 * Sends a POST with a JSON body and returns the response body as a string, from the persistent
 * cache when allowed and otherwise from the network. On a cache hit, the stored body comes back at
 * once while a launched coroutine repeats the network call with the cached entry. Any throwable
 * becomes "{}". Debug builds log the elapsed time and the bodies.
 */
package common.api

import kotlinx.coroutines.launch
import models.persistentcache.PersistentCacheApplicationContext
import kotlin.time.TimeSource

internal suspend fun Api.postJsonBodyCached(
    useCacheFeatureFlag: Boolean,
    applicationContext: PersistentCacheApplicationContext,
    url: String,
    jsonBody: String?,
    processStatus: ((String?, String?) -> Unit)?,
    includeToken: Boolean,
    headers: Map<String, String>
): String {
    // Timing starts before the cache lookup, so the logged duration covers the lookup and, on a
    // miss, the network call, but not the background refresh.
    val start = TimeSource.Monotonic.markNow()

    val body = try {
        // The cache is read only when the flag is on and the context does not force a refresh;
        // either condition alone sends the call straight to the network and makes the caller wait.
        val cached = if (useCacheFeatureFlag && !applicationContext.forceRefresh) {
            applicationStorage.cache.get(url, jsonBody, applicationContext)
        } else {
            null
        }
        if (cached != null) {
            // Answer from the cache and refresh the entry in the background.
            common.CoroutineScope.ioScope.launch {
                networkPostJsonBody(
                    url = url,
                    jsonBody = jsonBody,
                    includeToken = includeToken,
                    headers = headers,
                    applicationContext = applicationContext,
                    cachedResponse = cached,
                    useCacheFeatureFlag = useCacheFeatureFlag,
                )
            }
            // processStatus is called only on this hit path, with "CACHE" and the cached body;
            // neither network call receives it.
            processStatus?.invoke("CACHE", cached.response.body)
            cached.response.body
        } else {
            networkPostJsonBody(
                url = url,
                jsonBody = jsonBody,
                includeToken = includeToken,
                headers = headers,
                applicationContext = applicationContext,
                cachedResponse = null,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )
        }
    } catch (_: Throwable) {
        "{}"
    }

    val duration = start.elapsedNow().inWholeMilliseconds

    // Recommendation URLs get the formatted demo log with the elapsed milliseconds; all other URLs
    // log only the request and response bodies.
    if (api.buildConfig.IS_DEBUG) {
        if (RecommendationsDemoLogFormatter.isRecommendationsUrl(url)) {
            repo.onConsoleLog(
                "RECS-DEMO",
                RecommendationsDemoLogFormatter.format(
                    method = "POST",
                    url = url,
                    requestBody = jsonBody.orEmpty(),
                    responseBody = body,
                    elapsedMs = duration,
                )
            )
        } else {
            repo.onConsoleLog("<-- POST-JSON-BODY: ('$jsonBody'): ", body)
        }
    }

    return body
}
