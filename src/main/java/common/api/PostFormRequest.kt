/*
 * Posts form data and returns the response body, serving a cached response first when one is
 * allowed and present. The cache key combines the url with the joined form entries. The lookup is
 * skipped when the feature flag is off or forceRefresh is set. On a hit the cached body is
 * returned at once while networkPostForm runs in the background with the cached entry. On a miss
 * the caller waits for networkPostForm.
 */
package common.api

import common.CoroutineScope

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import models.persistentcache.PersistentCacheApplicationContext

suspend fun Api.postForm(
    useCacheFeatureFlag: Boolean,
    applicationContext: PersistentCacheApplicationContext,
    url: String,
    formData: Parameters,
    includeToken: Boolean = true,
    processStatus: ((statuscode: String?, response: String?) -> Unit)? = null
): String {
    var finalResponse: String
    try {
        val cacheResponse = if (useCacheFeatureFlag && !applicationContext.forceRefresh) {
            applicationStorage.cache.get(
                url,
                formData.entries().joinToString(),
                applicationContext
            )
        } else {
            null
        }

        // On a hit, processStatus sees "CACHE" before the cached body is returned.
        finalResponse = if (cacheResponse != null) {
            // Serve the cached body and refresh it in the background
            CoroutineScope.ioScope.launch {
                networkPostForm(
                    url,
                    formData,
                    includeToken,
                    applicationContext,
                    cacheResponse,
                    useCacheFeatureFlag,
                    processStatus
                )
            }
            processStatus?.invoke("CACHE", cacheResponse.response.body)
            cacheResponse.response.body
        } else {
            networkPostForm(
                url,
                formData,
                includeToken,
                applicationContext,
                null,
                useCacheFeatureFlag,
                processStatus
            )
        }
    } catch (e: Throwable) {
        // Any failure in the lookup or the network call returns an empty JSON object string
        // instead of throwing.
        finalResponse = "{}"
    }

    if (api.buildConfig.IS_DEBUG) repo.onConsoleLog("<-- POST-FORM: ", finalResponse)
    return finalResponse
}
