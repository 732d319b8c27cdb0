/*
 * Runs the same cache-first flow as postJsonBodyCached, but refreshes and fetches through
 * networkPostJsonBodyNoAuth with no token flag, and does no timing or logging.
 */
package common.api

import kotlinx.coroutines.launch
import models.persistentcache.PersistentCacheApplicationContext

internal suspend fun Api.postJsonBodyNoAuthCached(
    useCacheFeatureFlag: Boolean,
    applicationContext: PersistentCacheApplicationContext,
    url: String,
    jsonBody: String?,
    processStatus: ((String?, String?) -> Unit)?,
    headers: Map<String, String>
): String {
    // A throwable from the cache lookup or the blocking network call yields "{}"; one thrown
    // inside the launched refresh is not caught by this try, because that coroutine runs apart
    // from this call.
    return try {
        val cached = if (useCacheFeatureFlag && !applicationContext.forceRefresh) {
            applicationStorage.cache.get(url, jsonBody, applicationContext)
        } else {
            null
        }
        // On a hit the caller does not wait for the network; the launched refresh is never
        // awaited, and this function discards its result.
        if (cached != null) {
            // Answer from the cache and refresh the entry in the background.
            common.CoroutineScope.ioScope.launch {
                networkPostJsonBodyNoAuth(
                    url = url,
                    jsonBody = jsonBody,
                    headers = headers,
                    applicationContext = applicationContext,
                    cachedResponse = cached,
                    useCacheFeatureFlag = useCacheFeatureFlag,
                )
            }
            // This is the only place processStatus is invoked, so a cache miss never reports a
            // status here.
            processStatus?.invoke("CACHE", cached.response.body)
            cached.response.body
        } else {
            networkPostJsonBodyNoAuth(
                url = url,
                jsonBody = jsonBody,
                headers = headers,
                applicationContext = applicationContext,
                cachedResponse = null,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )
        }
    } catch (_: Throwable) {
        "{}"
    }
}
