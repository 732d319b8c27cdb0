/*
 * Creates a retailer product short link through the publisher API and keeps results in an
 * in-memory cache shared by all callers. createShortLink normalizes the product id, tries the
 * cache under the current user's id, then calls the API on the IO dispatcher with the user's auth
 * token. A trimmed, non-empty URL is cached and returned, and any other outcome returns null.
 */
package com.cyrorio.liketoknowit.publisher_flow

import api.pubv1.ApiRequestCreateRetailerProductLink
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object PublisherProductShortLinkFetcher {
    const val MAX_CACHE_SIZE = 256
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * The default for useBitly is read from the current user each time the method is called.
     */
    suspend fun createShortLink(
        retailerProductId: String?,
        useBitly: Boolean = resolveUseBitlyPreference(),
    ): String? {
        val normalizedId =
            PublisherLinkCopyUtils.normalizeProductIdForShortLinkApi(retailerProductId)
                ?: return null
        // Without a non-blank user id the cache is neither read nor written, but the API call
        // still goes ahead if a token exists.
        val userId = User.Companion.currentUser?.userId?.takeIf { it.isNotBlank() }
        if (userId != null) {
            cachedShortLink(userId, normalizedId, useBitly)?.let { return it }
        }

        val authToken = User.Companion.currentUser
            ?.authToken
            ?.authorization
            ?.takeIf { it.isNotBlank() }
        if (authToken == null) {
            Timber.w("short link skipped: missing publisher auth token id=%s", normalizedId)
            return null
        }

        val response = try {
            withContext(Dispatchers.IO) {
                ClientFactory.pubV1RetailerProductLinksKtorApi.createRetailerProductLink(
                    authorization = authToken,
                    request = ApiRequestCreateRetailerProductLink(
                        id = normalizedId,
                        shouldUseBitly = useBitly,
                    ),
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged and turned
            // into null.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "failed creating retailer product short link id=%s", normalizedId)
            null
        }

        // A missing, empty or whitespace-only URL returns null and is not cached.
        val shortLink = response
            ?.retailerProductLink
            ?.url
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?: return null

        if (userId != null) {
            rememberShortLink(userId, normalizedId, useBitly, shortLink)
        }
        Timber.d("short link created id=%s url=%s", normalizedId, shortLink)
        return shortLink
    }

    /**
     * Only a flag of exactly 1 enables bitly; null, 0 or 2 all give false.
     */
    internal fun resolveUseBitlyPreference(
        bitlyFlag: Int? = User.Companion.currentUser?.influencerData?.bitly,
    ): Boolean = bitlyFlag == 1

    /**
     * Example: user "u1", product "p9" and bitly true give "u1|p9|true", so the two link styles
     * are cached apart.
     */
    internal fun cacheKey(
        userId: String,
        productId: String,
        useBitly: Boolean,
    ): String = "$userId|$productId|$useBitly"

    internal fun cachedShortLink(
        userId: String,
        productId: String,
        useBitly: Boolean,
    ): String? = cache[cacheKey(userId, productId, useBitly)]

    internal fun rememberShortLink(
        userId: String,
        productId: String,
        useBitly: Boolean,
        url: String,
    ) {
        // Bounded cache: once full, everything is dropped and it starts over.
        if (cache.size >= MAX_CACHE_SIZE) {
            // At 256 entries the next store clears every entry first, even when it would only
            // overwrite an existing key.
            cache.clear()
        }
        cache[cacheKey(userId, productId, useBitly)] = url
    }

    internal fun clearCache() {
        cache.clear()
    }
}
