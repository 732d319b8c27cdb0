/*
 * Wraps the platform's gift-guide endpoints behind suspend functions that return either raw JSON
 * strings or mapped return models. The two list fetches build query-parameter lists and hand them
 * to api.get with a shared "gift_guides" cache context, returning the response body undecoded.
 * Profile and product fetches go through the V3 posts API instead, or through createPost.getPost
 * for a first product page. They decode the JSON into PostsV3Response and convert it with
 * GiftGuidesV3Mapper. A serialization failure in any decode yields an empty response. In the
 * product path, other exceptions are logged through repo callbacks and become an empty result,
 * while coroutine cancellation is rethrown.
 */
package common.api

import api.posts.Posts
import common.Repo
import common.api.giftguides.GiftGuidesV3Mapper
import common.format
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import models.ApiGetQueryParameter
import models.GiftGuideCategories
import models.GiftGuideProductReturn
import models.GiftGuidesReturn
import models.PostsV3Response
import models.nextPageToken
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.time.TimeSource

/**
 * Api and Repo are injected lazily through Koin, so both must be registered before any method here
 * runs.
 */
class GiftGuides : KoinComponent {
    private val api: Api by inject()
    private val repo: Repo by inject()

    @Deprecated(
        message = "ANDROID-1483: localized gift-guide categories retired (iOS parity).",
        level = DeprecationLevel.WARNING,
    )
    /**
     * Makes no request: every argument is ignored, and the result is always the JSON of an empty
     * categories object.
     */
    suspend fun fetchGiftGuideCategories(
        locale: String,
        useCacheFeatureFlag: Boolean,
    ): String = GiftGuideCategories.empty().toJsonString()

    /** Fetches gift guides from the platform. */
    suspend fun fetchGiftGuides(
        limit: String = "120",
        next: String = "",
        occasion: String = "",
        useCacheFeatureFlag: Boolean,
    ): String {
        // The occasion parameter is always sent, even when blank, while limit and next below are
        // added only when non-blank; because limit defaults to "120", a caller must pass an empty
        // string to leave it out.
        val queries =
            mutableListOf(
                ApiGetQueryParameter(
                    "includes[]",
                    "shop_product_collections",
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "profiles",
                ),
                ApiGetQueryParameter(
                    "rank",
                    "preview",
                ),
                ApiGetQueryParameter(
                    "occasion",
                    occasion,
                ),
            )
        if (limit.isNotBlank()) {
            queries.add(
                ApiGetQueryParameter(
                    "limit",
                    limit,
                ),
            )
        }
        if (next.isNotBlank()) {
            queries.add(
                ApiGetQueryParameter(
                    "next",
                    next,
                ),
            )
        }
        // Unlike fetchAllGiftGuides, this request includes the token; the response body is
        // returned as a string without any decoding.
        return api.get(
            url = api.buildConfig.API_URL_V3 + "activities/giftguides",
            parameters = queries,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                    context = "gift_guides",
                ),
        )
    }

    /** Fetches gift guides for a certain category (by default a recipient) from the platform. */
    suspend fun fetchAllGiftGuides(
        category: String,
        giftGuideType: String = "recipient",
        limit: String = "",
        next: String = "",
        useCacheFeatureFlag: Boolean,
    ): String {
        // giftGuideType becomes the parameter name and category its value, so category "mom" with
        // the default type produces recipient=mom.
        val queries =
            mutableListOf(
                ApiGetQueryParameter(
                    giftGuideType,
                    category,
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "shop_product_collections",
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "profiles",
                ),
            )
        if (limit.isNotBlank()) {
            queries.add(ApiGetQueryParameter("limit", limit))
        }
        if (next.isNotBlank()) {
            queries.add(
                ApiGetQueryParameter(
                    "next",
                    next,
                ),
            )
        }
        // Sent without the token and to a path with a trailing slash; it shares the "gift_guides"
        // cache context with fetchGiftGuides.
        return api.get(
            url = api.buildConfig.API_URL_V3 + "activities/giftguides/",
            parameters = queries,
            includeToken = false,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                    context = "gift_guides",
                ),
        )
    }

    /** Fetches gift guides for a certain profile from the platform. */
    suspend fun fetchGiftGuidesByProfile(
        profileId: String,
        limit: String = "",
        next: String = "",
        useCacheFeatureFlag: Boolean,
    ): GiftGuidesReturn {
        // Same pipeline as fetchProductSetsByProfile; only the V3 post type and the default limit
        // differ.
        return fetchProfileShopPosts(
            profileId = profileId,
            v3PostType = "gift_guide",
            limit = limit,
            next = next,
            useCacheFeatureFlag = useCacheFeatureFlag,
        )
    }

    /** Fetches product sets of a certain profile. */
    suspend fun fetchProductSetsByProfile(
        profileId: String,
        limit: String = "8",
        next: String = "",
        useCacheFeatureFlag: Boolean,
    ): GiftGuidesReturn {
        return fetchProfileShopPosts(
            profileId = profileId,
            v3PostType = "product_set",
            limit = limit,
            next = next,
            useCacheFeatureFlag = useCacheFeatureFlag,
        )
    }

    /**
     * Shared by both profile fetches. The string limit is parsed and falls back to 50 when it is
     * blank or non-numeric, so "" and "abc" both become 50, while "8" stays 8; a blank next is
     * turned into null.
     */
    private suspend fun fetchProfileShopPosts(
        profileId: String,
        v3PostType: String,
        limit: String,
        next: String,
        useCacheFeatureFlag: Boolean,
    ): GiftGuidesReturn {
        val postsJson =
            api.posts.fetchPostsFromV3PostsApi(
                profiles = listOf(profileId),
                postTypes = listOf(v3PostType),
                limit = limit.toIntOrNull() ?: DEFAULT_PROFILE_POSTS_LIMIT,
                next = next.ifBlank { null },
                includes = PROFILE_LIST_INCLUDES,
                featuredPosts = false,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )
        // A serialization failure yields an empty PostsV3Response here, so the mapper still runs
        // on empty data; exceptions from the fetch itself are not caught and reach the caller.
        val responseDto: PostsV3Response = decodePostsV3Response(postsJson)
        return GiftGuidesV3Mapper.toGiftGuidesReturn(
            response = responseDto,
            queriedV3PostType = v3PostType,
        )
    }

    /** Fetches the products of a gift guide post. */
    suspend fun fetchGiftGuidesProducts(
        collectionId: String,
        limit: String = "50",
        next: String = "",
        subtype: String = "GIFT_GUIDE",
        profileId: String = "",
        forceRefresh: Boolean = false,
        useCacheFeatureFlag: Boolean,
    ): GiftGuideProductReturn = fetchPostProducts(
        postId = collectionId,
        profileId = profileId,
        subtype = subtype,
        limit = limit,
        next = next,
        forceRefresh = forceRefresh,
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /**
     * Loads one page of a post's products. Apart from cancellation it never throws: any other
     * exception is logged and an empty GiftGuideProductReturn is returned, so callers learn of
     * failure only through the result's contents.
     */
    private suspend fun fetchPostProducts(
        postId: String,
        profileId: String,
        subtype: String,
        limit: String,
        next: String,
        forceRefresh: Boolean,
        useCacheFeatureFlag: Boolean,
    ): GiftGuideProductReturn {
        // Monotonic mark, so the logged elapsed time is unaffected by wall-clock changes.
        val mark = TimeSource.Monotonic.markNow()
        // Without a next token the post is loaded directly; further pages go through the V3 posts API.
        val strategyName = if (next.isBlank()) "createPost.getPost" else "posts.fetchPostsFromV3PostsApi(postId)"
        // Set in each branch before its request and reported only in the success log.
        var attempts = 0
        return try {
            val postJson =
                if (next.isBlank()) {
                    attempts = 1
                    api.createPost.getPost(
                        postId,
                        useCacheFeatureFlag = useCacheFeatureFlag,
                        forceRefresh = forceRefresh,
                    )
                } else {
                    attempts = 1
                    // limit.toIntOrNull() passes null for a blank or non-numeric limit, unlike the
                    // profile path, which substitutes 50; forceRefresh is forwarded as the
                    // persistent cache's force-refresh flag.
                    api.posts.fetchPostsFromV3PostsApi(
                        postId = postId,
                        limit = limit.toIntOrNull(),
                        next = next,
                        includes = POST_PRODUCT_INCLUDES,
                        featuredPosts = false,
                        persistentCacheForceRefresh = forceRefresh,
                        useCacheFeatureFlag = useCacheFeatureFlag,
                    )
                }
            // Decoding and mapping run inside the try, so exceptions other than serialization
            // errors thrown here also end in the generic catch below.
            val result = mapPostProductsResponse(postJson, strategyName)
            logPostProductsResult(
                postId = postId,
                profileId = profileId,
                strategy = strategyName,
                result = result,
                attempts = attempts,
                elapsedMs = mark.elapsedNow().inWholeMilliseconds,
            )
            result
        } catch (cancellation: CancellationException) {
            // Rethrown before the generic Exception catch so coroutine cancellation keeps
            // propagating instead of being logged and turned into an empty result.
            throw cancellation
        } catch (error: Exception) {
            val summary =
                "fetchPostProducts postId=$postId profileId=$profileId strategy=$strategyName " +
                    "requestNext=$next (exception: ${error.message})"
            // Prefers the error callback; when onConsoleError is null, the elvis falls back to a
            // console log that carries the full stack trace.
            repo.onConsoleError?.invoke("GiftGuides: $summary", error)
                ?: repo.onConsoleLog("GiftGuides", "$summary\n${error.stackTraceToString()}")
            GiftGuideProductReturn()
        }
    }

    /**
     * Written only after a successful fetch; a null product list is counted as 0.
     */
    private fun logPostProductsResult(
        postId: String,
        profileId: String,
        strategy: String,
        result: GiftGuideProductReturn,
        attempts: Int,
        elapsedMs: Long,
    ) {
        repo.onConsoleLog(
            "GiftGuides",
            "fetchPostProducts postId=$postId profileId=$profileId strategy=$strategy " +
                "products=${result.products?.size ?: 0} " +
                "attempts=$attempts " +
                "elapsedMs=$elapsedMs",
        )
    }

    private fun mapPostProductsResponse(
        responseJson: String,
        strategy: String,
    ): GiftGuideProductReturn {
        val responseDto: PostsV3Response = decodePostsV3Response(responseJson)
        // Takes the first entry of posts, or of ltks when posts is null or empty; this post feeds
        // only the log line, while the returned model is built from the whole response.
        val post = responseDto.posts?.firstOrNull() ?: responseDto.ltks?.firstOrNull()
        repo.onConsoleLog(
            "GiftGuides",
            "fetchPostProducts decode strategy=$strategy postId=${post?.id} " +
                "postProductIds=${post?.postProductIds?.size ?: 0} " +
                "postProductCount=${post?.postProductCount ?: 0} " +
                "sideloadProducts=${responseDto.products?.size ?: 0}",
        )
        return GiftGuidesV3Mapper.toGiftGuideProductReturn(responseDto)
    }

    /**
     * Shared decoder. On SerializationException it notifies onSerializationError if set, logs the
     * message and returns an empty PostsV3Response; any other exception is not caught here.
     */
    private fun decodePostsV3Response(responseJson: String): PostsV3Response {
        return try {
            format.decodeFromString(
                PostsV3Response.serializer(),
                responseJson,
            )
        } catch (serializationError: SerializationException) {
            repo.onSerializationError?.invoke(serializationError)
            repo.onConsoleLog(
                "GiftGuides",
                "fetchPostProducts decode error: ${serializationError.message}",
            )
            PostsV3Response()
        }
    }

    companion object {
        /**
         * Used when a profile fetch's limit string does not parse as an integer.
         */
        private const val DEFAULT_PROFILE_POSTS_LIMIT = 50

        /** Includes for profile lists of `gift_guide` and `product_set` posts. */
        private val PROFILE_LIST_INCLUDES: List<Posts.Companion.Includes> =
            listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.COVER_PHOTOS,
                Posts.Companion.Includes.MEDIA_OBJECTS,
            )

        /** Includes for a gift post's detail together with its products. */
        private val POST_PRODUCT_INCLUDES: List<Posts.Companion.Includes> =
            listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.PRODUCTS,
                Posts.Companion.Includes.PRODUCT_REFERENCES,
                Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.COVER_PHOTOS,
            )

        /**
         * True when [result] has products, or, when paginating (`requestNext` non-blank),
         * when its meta still carries a next-page token even though
         * [GiftGuideProductReturn.products] is empty.
         */
        fun hasSuccessfulPostProductsPage(
            result: GiftGuideProductReturn,
            requestNext: String = "",
        ): Boolean {
            // Example: with no products, a requestNext of "p2" and a meta token of "p3", the
            // result is true. The same result with a blank requestNext gives false, as does a null
            // product list on a first page.
            val products = result.products ?: emptyList()
            return products.isNotEmpty() ||
                (requestNext.isNotBlank() && result.meta.nextPageToken().isNotBlank())
        }
    }
}
