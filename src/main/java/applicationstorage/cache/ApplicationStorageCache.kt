/*
 * Caches HTTP responses as a JSON list per context under the key "app_network_cache_<context>",
 * stored oldest first. store appends a captured response and drops the oldest entry once
 * cachedItemsMax is reached. get reads the list newest first, matches the URL and optional body,
 * counts a hit or miss, and evicts an expired match. The position that get writes into
 * response.index is a newest-first index, and removeErroredRequest and update use it directly, so
 * they need an entry from get taken before the list changes again. Every write passes through
 * updateCache, and failures are swallowed so that caching never throws to callers.
 */
package applicationstorage.cache

import applicationstorage.ApplicationStorage

import common.format

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.decodeURLQueryComponent

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.serialization.builtins.ListSerializer

import models.persistentcache.CachePerformance
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext
import models.persistentcache.PersistentCacheHttpRequest
import models.persistentcache.PersistentCacheHttpResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStorageCache: KoinComponent {
    private val applicationStorage: ApplicationStorage by inject()
    var cachePerformance = CachePerformance()

    fun clearNetworkCache () { applicationStorage.removeKeysWithPrefix("app_network_cache") }
    fun cacheEntryHasExpired (cacheEntry: PersistentCache): Boolean {
        // A ttl that is missing or cannot be parsed also counts as expired.
        return try { if(Instant.parse(cacheEntry.ttl) < Clock.System.now()) { true } else { false } }
        catch (e: Exception) { true }
    }
    
    fun get (
        request: String,
        body: String? = null,
        applicationContext: PersistentCacheApplicationContext
    ): PersistentCache? {
        val adjustedRequestURL = request.decodeURLQueryComponent().trimEnd { it == '&' }
        // With forceRefresh the cache is bypassed entirely and neither a hit nor a miss is
        // counted.
        if(!applicationContext.forceRefresh) {
            return try {
                var foundCache: PersistentCache? = null
                // Indices refer to the newest-first order of the stored requests
                val cachedRequests = returnCacheRequests(applicationContext, true)
                val cachedRequestIndex = cachedRequests.indexOfFirst {
                    it.request.url.decodeURLQueryComponent() == adjustedRequestURL && (body == null || body == it.request.body)
                }
                if (cachedRequestIndex != -1) {
                    foundCache = cachedRequests[cachedRequestIndex].copy()
                    foundCache.response.index = cachedRequestIndex
                    // An expired match is removed and saved back in oldest-first order, but it is
                    // still returned, with index -1 and counted as a hit.
                    foundCache.takeIf { cacheEntryHasExpired(foundCache) }?.let {
                        foundCache.response.index = -1
                        val updatedCachedRequests = cachedRequests.also { it.removeAt(cachedRequestIndex) }.reversed()
                        updateCache(updatedCachedRequests, applicationContext)
                    }
                }
                try { cachePerformance.also { performance -> foundCache?.let { performance.hit() } ?: performance.miss() } }
                catch (e: Exception) {}
                foundCache
            }
            catch (e: Exception) { null }
        }
        return null
    }
    suspend fun store (
        response: HttpResponse,
        body: String? = null,
        applicationContext: PersistentCacheApplicationContext
    ) {
        // If the response cannot be captured, nothing is written.
        val cacheCall = try { returnCacheCall(response, body) } catch (e: Exception) { return }
        try {
            // For a body that is not to be cached, the existing list is saved again through
            // updateCache without the new entry.
            if(!shouldCachePersistentBody(cacheCall.response.body.length)) {
                returnCacheRequests(applicationContext).takeIf { !it.isNullOrEmpty() }?.let { updateCache(it, applicationContext) }
                return
            }
            returnCacheRequests(applicationContext).apply {
                // The list is oldest first, so index 0 is the oldest entry; with cachedItemsMax 10
                // and 10 entries, one is dropped and the new one makes 10 again.
                if(size > applicationContext.cachedItemsMax - 1) { removeAt(0) }
                add(cacheCall)
            }.also { updateCache(it, applicationContext) }

        }
        catch (e: Exception) { }
    }

    fun removeErroredRequest (cacheCall: PersistentCache, applicationContext: PersistentCacheApplicationContext) {
        // The index is a newest-first position from get, so the list is read reversed and reversed
        // back before saving; an index of -1 throws, and the exception is swallowed.
        try { returnCacheRequests(applicationContext, true).also { it.removeAt(cacheCall.response.index) }.also { updateCache(it.reversed(), applicationContext) } }
        catch (e: Exception) { }
    }
    fun update (cacheCall: PersistentCache, applicationContext: PersistentCacheApplicationContext) {
        try {
            returnCacheRequests(applicationContext, true).also {
                it[cacheCall.response.index] = cacheCall
            }.also { updateCache(it.reversed(), applicationContext) }
            try { cachePerformance.update() }
            catch (e: Exception) {}
        }
        catch (e: Exception) { }
    }

    /**
     * When boundPersistentCache yields null, the whole context key is removed rather than saved.
     */
    private fun updateCache (cachedRequests: List<PersistentCache>, applicationContext: PersistentCacheApplicationContext) {
        try {
            val cacheKey = "app_network_cache_${applicationContext.context}"
            val boundCacheRequests = boundPersistentCache(cachedRequests)
            if(boundCacheRequests != null) { applicationStorage.saveString(cacheKey, format.encodeToString(ListSerializer(PersistentCache.serializer()), boundCacheRequests)) }
            else { applicationStorage.removeKey(cacheKey) }
        }
        catch (e: Throwable) {}
    }
    private suspend fun returnCacheCall (response: HttpResponse, body: String?): PersistentCache {
        val request = PersistentCacheHttpRequest(
            url = response.request.url.toString(),
            method = response.request.method.value,
            body = body
        )
        val responseHeaders = mutableListOf<Pair<String, String>>()
        // Only the first value of each header is kept.
        response.headers.forEach { name, values -> responseHeaders.add(Pair(name, values[0])) }
        val responseCopy = PersistentCacheHttpResponse(
            request = response.request.url.toString(),
            method = response.request.method.toString(),
            body = response.bodyAsText(),
            statusCode = response.status.value,
            statusDescription = "(CACHED) - ${response.status.description}",
            index = -1
        )
        return PersistentCache(request, responseCopy, response.status.value, response.status.description)
    }
    /**
     * A missing key decodes from "[]" as an empty list, and any decode error also yields an empty
     * list, so callers never receive null.
     */
    private fun returnCacheRequests (applicationContext: PersistentCacheApplicationContext, reverseCache: Boolean = false): MutableList<PersistentCache> {
        return try {
            val requestsJson = applicationStorage.loadString(
                key = "app_network_cache_${applicationContext.context}",
                "[]"
            )
            if(reverseCache) { format.decodeFromString(ListSerializer(PersistentCache.serializer()), requestsJson.string).reversed().toMutableList() }
            else { format.decodeFromString(ListSerializer(PersistentCache.serializer()), requestsJson.string).toMutableList() }
        }
        catch  (e: Throwable) { mutableListOf() }
    }
}
