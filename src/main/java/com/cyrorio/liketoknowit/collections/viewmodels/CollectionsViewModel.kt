/*
 * Loads either a profile's paged collections or a single collection's items, decoding each
 * response with Gson on an IO coroutine and then filling it with posts from the LTK repository.
 * fetchCollections picks the featured item and up to two latest items of each collection, turns
 * them into post ids and fetches those posts in parallel batches through fetchPostsBatched.
 * fetchCollection loads one page of a collection's items and their posts. Both fetches share the
 * meta next cursor, and once launched they call runWhenDone on the main dispatcher from a finally
 * block. Whether the collections list is empty decides which result data exposes and which one
 * clear resets.
 */
package com.cyrorio.liketoknowit.collections.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList

import api.brands.Brands
import api.collections.Collections
import api.posts.Posts

import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollectionLtks
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.collections.api.responses.Meta
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher

import common.CoroutineScope
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank

import java.io.Serializable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.PostV3
import models.PostsV3Response

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * api and ltksRepository are resolved lazily through Koin, so they are first looked up inside the
 * fetch coroutines.
 */
class CollectionsViewModel : KoinComponent {
    private val api: Api by inject()
    private val ltksRepository: LtksRepository by inject()

    /**
     * Result of fetchCollections; the first page replaces it and later pages are merged into it
     * with add.
     */
    private var _dataCollections: ApiResponseCollections = ApiResponseCollections()
    /**
     * Result of fetchCollection; it is replaced as a whole after each successful fetch.
     */
    private var _dataCollectionLtks: ApiResponseCollectionLtks = ApiResponseCollectionLtks()
    /**
     * A single Meta instance shared by both fetches; only its next cursor is written, so a holder
     * of meta sees each update.
     */
    private val _meta = Meta()

    var showContent = false

    var dataCollections: ApiResponseCollections
        get() = _dataCollections
        set(value) {
            _dataCollections = value
        }

    var dataCollectionLtks: ApiResponseCollectionLtks
        get() = _dataCollectionLtks
        set(value) {
            _dataCollectionLtks = value
        }

    /**
     * True when collections is null or has no entries; data and clear both branch on this.
     */
    val dataCollectionsIsEmpty: Boolean
        get() = _dataCollections.collections.isNullOrEmpty()

    val data: Serializable
        get() {
            // Collection items win whenever the collections list is null or empty, so after
            // fetchCollections returns zero collections, data yields the last collection items
            // result.
            return when (dataCollectionsIsEmpty) {
                true -> _dataCollectionLtks
                false -> _dataCollections
            }
        }

    val meta: Meta
        get() = _meta

    /**
     * Resets only the result that data currently exposes, plus the cursor; the other result is
     * left as it was.
     */
    fun clear() {
        when (dataCollectionsIsEmpty) {
            true -> _dataCollectionLtks = ApiResponseCollectionLtks()
            false -> _dataCollections = ApiResponseCollections()
        }
        _meta.next = null
    }

    /**
     * Fetches the collections of a profile together with the posts of each collection's featured item
     * and up to 2 of its latest items.
     */
    fun fetchCollections(profileId: String, next: String? = null, limit: Int? = null, runWhenDone: () -> Unit) {
        // A null or blank next means a first page, so results and cursor are reset right away,
        // before the asynchronous request starts.
        if (next.nullIfBlank() == null) {
            _dataCollections = ApiResponseCollections()
            _meta.next = null
        }
        // As in fetchCollection, runWhenDone is called in a finally block, even if the request,
        // parsing or a batch fetch throws.
        CoroutineScope.ioScope.launch {
            try {
            // Latest and featured items are requested as includes so item ids can be resolved to
            // posts without extra calls; the limit defaults to 50.
            val collectionsResponseRaw = api.collections.fetchCollectionsByProfileId(
                profileId = profileId,
                limit = limit ?: 50,
                includes = listOf(
                    Collections.Includes.LATEST_ITEMS,
                    Collections.Includes.FEATURED_ITEMS,
                ),
                order = "rank",
                next = next,
            )
            val collectionsResponse = GsonRs.gsonRs.fromJson(collectionsResponseRaw, ApiResponseCollections::class.java)

            // Build lookup maps for latestItems and featuredItems
            val latestItemsById = collectionsResponse.latestItems?.associateBy { it.itemId.orEmpty() } ?: emptyMap()
            // associateBy keeps the last item for a repeated id, and items without an id share the
            // empty-string key.
            val featuredItemsById = collectionsResponse.featuredItems?.associateBy { it.itemId.orEmpty() } ?: emptyMap()

            // Gather the post ids needed for the collections
            val postIdsForCollections = collectionsResponse.collections?.asSequence()
                // For those collections, expand to all post IDs needed for this collection
                ?.flatMap { collection ->
                    // Build list of postIds for this collection in display order
                    val idsForCollection = mutableListOf<String>()
                    // First id is featured item if set
                    collection.featuredItemId?.nullIfBlank()?.let { idsForCollection.add(it) }
                    // Then up to two latest items, skipping the featured id
                    collection.latestItemIds?.asSequence()
                        ?.filter { it != collection.featuredItemId }
                        ?.take(2)
                        ?.forEach { idsForCollection.add(it) }
                    // Map item ids to post ids (externalId) for this collection
                    idsForCollection.asSequence()
                        .mapNotNull { itemId ->
                            val item = featuredItemsById[itemId] ?: latestItemsById[itemId]
                            // The featured map is checked first; ids found in neither map, or
                            // whose externalId is blank, are dropped, so a collection can
                            // contribute fewer than three posts, and distinct afterwards makes
                            // posts shared between collections be fetched once.
                            item?.externalId?.nullIfBlank()
                        }
                }
                ?.distinct()
                ?.toList()
                ?: emptyList()

            // Fetch posts in batches of up to 50 and await completion before proceeding
            val postsV3 = fetchPostsBatched(postIdsForCollections) { chunk ->
                ltksRepository.getPostsFromV3PostsWithFollowsApi(
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS,
                        Posts.Companion.Includes.PRODUCTS,
                    ),
                    ids = chunk,
                    limit = chunk.size,
                )
            }
            // postsV3 is null when no post ids were found; for 120 ids three requests of 50, 50
            // and 20 run in parallel.
            collectionsResponse.postsV3 = postsV3

            // The first page replaces the stored response, while later pages are added to it.
            when (next.nullIfBlank()) {
                null -> {
                    _dataCollections = collectionsResponse
                    Timber.d("pageCreatorColl: assigned to _dataCollections, now ${_dataCollections.collections?.size}")
                }

                else -> {
                    _dataCollections.add(collectionsResponse)
                    Timber.d("pageCreatorColl: adding to _dataCollections, now ${_dataCollections.collections?.size}")
                }
            }
            // The cursor comes from the latest response; a null next there marks the last page.
            setMeta(collectionsResponse)
            } catch (e: Exception) {
                // Cancellation is rethrown so coroutine cancellation still propagates; other
                // failures are logged and swallowed, leaving earlier data in place.
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to fetch collections")
            } finally {
                // Run at end, even if nothing was loaded.
                withContext(Dispatchers.Main) { runWhenDone() }
            }
        }
    }

    /**
     * Unlike fetchCollections, resetting is controlled by clearData rather than next. A blank
     * collectionId launches nothing, so runWhenDone is not called in that case.
     */
    fun fetchCollection(collectionId: String, next: String? = null, clearData: Boolean, runWhenDone: () -> Unit) {
        if (clearData) {
            _dataCollectionLtks = ApiResponseCollectionLtks()
            _meta.next = null
        }
        collectionId.nullIfBlank()?.let { id ->
            CoroutineScope.ioScope.launch {
                try {
                    val collectionLtksResponseRaw = api.collections.fetchCollectionItemsByCollectionId(
                        collectionId = id,
                        order = "rank",
                        limit = 20,
                        next = next,
                    )
                    val collectionLtksResponse = GsonRs.gsonRs.fromJson(collectionLtksResponseRaw, ApiResponseCollectionLtks::class.java)
                    // Fetch associated ltks
                    collectionLtksResponse?.let { response ->
                        val ltkIds = response.items?.map { it.externalId ?: "" }
                        // Items without externalId are sent as empty strings with a fixed limit of
                        // 50, and a null repository result becomes an empty response so the
                        // mapping below still runs.
                        val postsV3 = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                            includes = listOf(
                                Posts.Companion.Includes.PROFILES,
                                Posts.Companion.Includes.MEDIA_OBJECTS,
                                Posts.Companion.Includes.COVER_PHOTOS,
                                Posts.Companion.Includes.PRODUCTS
                            ),
                            ids = ltkIds,
                            limit = 50,
                        ) ?: PostsV3Response()
                        // Each post is filled with brand data from its response before it is
                        // copied into the models.
                        postsV3.posts?.forEach { postV3 -> with(Brands) { postsV3.inflatePostV3(postV3) } }
                        // Take the received post data and map that data to models within the response
                        response.postsV3?.addAll(postsV3.posts?.toMutableStateList() ?: mutableStateListOf<PostV3>())
                        response.ltksWithPublisher?.addAll(postsV3.posts?.map { it.toLegacyLtkWithPublisher() } ?: mutableStateListOf<LtkWithPublisher>())

                        // The posts are appended as PostV3 and as legacy LtkWithPublisher to
                        // whichever of the response's lists are non-null, and the response then
                        // replaces the stored one. With no catch here, a failure propagates out of
                        // the coroutine after runWhenDone has run.
                        _dataCollectionLtks = response
                    }
                } finally {
                    // This is getting run at the end, regardless if there were posts for the current Collection.
                    withContext(Dispatchers.Main) { runWhenDone() }
                }
            }
        }
    }

    private fun setMeta(apiResponseCollections: ApiResponseCollections) {
        // A null meta or next leaves the cursor null, which marks the last page.
        _meta.next = apiResponseCollections.meta?.next
    }

    companion object {
        /**
         * Maximum number of post ids requested in one batch.
         */
        internal const val POSTS_BATCH_LIMIT = 50

        /**
         * Fetches posts in chunks of up to [POSTS_BATCH_LIMIT] ids, awaits completion, and concatenates results.
         */
        internal suspend fun fetchPostsBatched(
            postIds: List<String>,
            fetchBatch: suspend (List<String>) -> PostsV3Response?,
        ): List<PostV3>? {
            // An empty id list yields null rather than an empty list, so no request is made.
            if (postIds.isEmpty()) return null
            // coroutineScope waits for every batch; if one throws, the others are cancelled and
            // the exception reaches the caller. awaitAll keeps chunk order, so posts follow the id
            // order, and a null batch response adds nothing.
            return coroutineScope {
                postIds
                    .chunked(POSTS_BATCH_LIMIT)
                    .map { chunk ->
                        async { fetchBatch(chunk) }
                    }
                    .awaitAll()
                    .flatMap { response ->
                        response?.posts?.onEach { with(Brands) { response.inflatePostV3(it) } }.orEmpty()
                    }
                    .toMutableList()
            }
        }
    }
}
