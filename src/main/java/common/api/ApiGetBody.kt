/*
 * Returns the body of a GET request, using a stored cache entry when caching is on and the context
 * does not force a refresh. On a cache hit, the cached body is returned at once and reported as
 * CACHE through processStatus, while networkGet runs in the background on the IO scope with that
 * entry. On a miss, the caller waits for networkGet. Any throwable turns the result into "{}".
 */
package common.api

import common.CoroutineScope
import kotlinx.coroutines.launch
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext

internal suspend fun Api.getBody(
    useCacheFeatureFlag: Boolean,
    applicationContext: PersistentCacheApplicationContext,
    url: String,
    queryParameters: List<ApiGetQueryParameter>,
    processStatus: ((String?, String?) -> Unit)?,
    locale: String,
    includeToken: Boolean,
    headers: Map<String, String>
): String {
    val stringBody = try {
        var cachedResponse: PersistentCache? = null
        // The cache is read only when the flag is on and no forced refresh is asked for; otherwise
        // cachedResponse stays null and the network path below runs.
        if (useCacheFeatureFlag && !applicationContext.forceRefresh) {
            var cacheKey = url
            if (queryParameters.isNotEmpty()) {
                cacheKey += "?"
                // Each pair is added as key=value followed by & in list order, so the same
                // parameters in a different order give a different cache key.
                queryParameters.forEach { queryParameter ->
                    cacheKey += queryParameter.key + "=" + queryParameter.value + "&"
                }
                cacheKey.drop(1)
            }
            cachedResponse = applicationStorage.cache.get(cacheKey, null, applicationContext)
        }
        // if null then we continue with a network call else we return.
        cachedResponse?.let { result ->
            // ignore the returned data already returned from cache
            CoroutineScope.ioScope.launch {
                networkGet(
                    url = url,
                    parameters = queryParameters,
                    applicationContext = applicationContext,
                    cachedResponse = result,
                    headers = headers,
                    includeToken = includeToken,
                    locale = locale,
                    useCacheFeatureFlag = useCacheFeatureFlag
                )
            }
            // update ui with cached, but still running GET, so we show refreshing.
            processStatus?.invoke("CACHE", result.response.body)
            cachedResponse.response.body
        } ?: kotlin.run {
            // On a cache miss the call suspends until networkGet returns, and that string becomes
            // the body.
            networkGet(
                url = url,
                parameters = queryParameters,
                applicationContext = applicationContext,
                cachedResponse = null,
                headers = headers,
                useCacheFeatureFlag = useCacheFeatureFlag,
                locale = locale,
                includeToken = includeToken
            )
        }
    } catch (e: Throwable) {
        "{}"
    }
    // Debug builds log the final body, which includes the "{}" fallback.
    if (api.buildConfig.IS_DEBUG) {
        repo.onConsoleLog("<-- GET: ", stringBody)
    }
    return stringBody
}
