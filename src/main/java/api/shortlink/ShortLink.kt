/*
 * Fetches a short-link record by hash from the API, first waiting briefly for the API base URL to
 * become available. getShortLink calls awaitApiBaseUrl, which polls a base URL provider with
 * coroutine delays. It then builds the short_links path and issues a GET through the injected Api.
 * A null hash, or a base URL still blank after the wait, yields the string "{}" instead of a
 * request.
 */
package api.shortlink

import common.api.Api
import kotlinx.coroutines.delay
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShortLink : KoinComponent {
    companion object {
        private const val BASE_URL_WAIT_TIMEOUT_MS = 5_000L
        private const val BASE_URL_WAIT_POLL_MS = 50L
    }

    private val api: Api by inject()

    suspend fun getShortLink(hash: String? = null, useCacheFeatureFlag: Boolean = false): String {
        return hash
            ?.let { shortLinkHash ->
                val baseUrl = awaitApiBaseUrl()
                if (baseUrl.isBlank()) {
                    return "{}"
                }
                val url = baseUrl + "short_links/$shortLinkHash"
                api.get(
                    url,
                    arrayListOf(),
                    useCacheFeatureFlag = useCacheFeatureFlag,
                    applicationContext = PersistentCacheApplicationContext("general"),
                )
            } ?: "{}"
    }

    // Polls the provider until it returns a non-blank base URL or the timeout elapses.
    suspend fun awaitApiBaseUrl(
        timeoutMs: Long = BASE_URL_WAIT_TIMEOUT_MS,
        pollMs: Long = BASE_URL_WAIT_POLL_MS,
        baseUrlProvider: () -> String = { api.buildConfig.API_URL }
    ): String {
        // A negative timeout becomes 0, so the loop never waits, and poll is at least 1, so each
        // pass makes progress.
        val timeout = timeoutMs.coerceAtLeast(0L)
        val poll = pollMs.coerceAtLeast(1L)
        var waitedMs = 0L
        while (baseUrlProvider().isBlank() && waitedMs < timeout) {
            // Each sleep is clipped to the time left: with timeout 5000 and poll 3000, the waits
            // are 3000 then 2000, stopping at exactly 5000.
            val delayMs = minOf(poll, timeout - waitedMs)
            delay(delayMs)
            waitedMs += delayMs
        }
        return baseUrlProvider()
    }
}
