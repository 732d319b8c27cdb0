/*
 * Holds the state for one collection screen and loads its posts page by page through
 * CollectionsViewModel. A first page replaces the content and later pages are appended to it.
 * After each page it fetches likes for the posts and writes them onto both the posts and the ltk
 * objects, then syncs saved state into PostSavesCache. It then starts aggregate like-count
 * hydration and notifies the delegate. When the title is missing, vmScope tries the fetched
 * collection, then a by-id lookup, then the creator's ranked collections, and dispose cancels
 * vmScope once.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollection
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollectionLtks
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.collections.api.responses.Items
import com.cyrorio.liketoknowit.collections.viewmodels.CollectionsViewModel
import com.cyrorio.liketoknowit.compose.composablehostfragment.IComposableHostVM
import com.cyrorio.liketoknowit.compose.composablehostfragment.IOnBackPressed
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.toLikesModelLike
import com.cyrorio.liketoknowit.likes.model.toModelsLike
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import common.api.Api
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.nullIfBlank
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import models.PostV3
import models.Profiles
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Being a data class, equals, hashCode and copy use only these constructor properties; body state
 * such as singleCollection, gridState or eventSource plays no part in equality.
 */
data class SingleCollectionDataVM(
    var index: Int,
    var collection: Collection?,
    val refreshKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString()),
    val isCollectionVisible: MutableState<Boolean> = mutableStateOf(false),
    val needToFetchData: MutableState<Boolean> = mutableStateOf(false),
    var creatorDisplayName: String? = null
) : IFetchDataVM, IComposableHostVM, IOnBackPressed, LikeLtkDelegate, KoinComponent {
    
    companion object {
        /**
         * Only this many of the creator's collections, ordered by rank, are searched for a title,
         * so a collection ranked lower is not found and a warning is logged.
         */
        internal const val COLLECTION_TITLE_LOOKUP_LIMIT = 50
    }

    /**
     * Guards dispose so the scope is cancelled once, however often dispose is called.
     */
    private var isDisposed = false
    
    var referrerOverride: String? = null

    /**
     * These dependencies are resolved lazily through Koin on first access, not when the object is
     * built.
     */
    private val likesViewModel: LikesViewModel by inject()
    internal val ltksRepository: LtksRepository by inject()
    internal val postSavesCache: PostSavesCache by inject()
    private val api: Api by inject()
    
    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
    /**
     * Created once per instance, so the grid's scroll position lasts as long as this object does.
     */
    val gridState = LazyStaggeredGridState()

    override var onBackPressed: (() -> Unit) = {}
    /**
     * Assigning a new value notifies observers; setting like fields on the posts inside it does
     * not change this reference.
     */
    var singleCollection: MutableState<ApiResponseCollectionLtks> = mutableStateOf(ApiResponseCollectionLtks())
    
    val scrollABitAfterPaging: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Tracks when the first reveal of the collection is fully complete.
     */
    val isInitialSingleCollectionRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    fun markInitialSingleCollectionRevealComplete() {
        isInitialSingleCollectionRevealComplete.value = true
    }

    /**
     * For example, a collection that is visible with needToFetchData false counts as ready even
     * with no ltks loaded, while an invisible one with no ltks and no completed reveal does not.
     */
    fun isInitialSingleCollectionRevealContentReady(): Boolean {
        return when {
            isInitialSingleCollectionRevealComplete.value -> true
            !singleCollection.value.ltksWithPublisher.isNullOrEmpty() -> true
            isCollectionVisible.value && !needToFetchData.value -> true
            else -> false
        }
    }

    /** Surface that opened this collection, e.g. "deeplink". */
    var eventSource: String = ""
    
    /**
     * SupervisorJob keeps one failed title or deeplink lookup from cancelling the other
     * coroutines, and children start on the main thread.
     */
    val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Once disposed, coroutines still pending on vmScope, such as title lookups, are cancelled and
     * cannot be relaunched.
     */
    fun dispose() {
        if (isDisposed) {
            return
        }
        isDisposed = true
        vmScope.cancel()
    }

    /**
     * Clears the visibility and fetch flags so that isInitialSingleCollectionRevealContentReady no
     * longer treats the collection as visible and settled.
     */
    fun stopComposition() {
        stopComposition.value = false
        isCollectionVisible.value = false
        needToFetchData.value = false
    }
    
    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
        // A missing or blank metaNext means a first page or refresh, so the fetched data replaces
        // what is held; a non-blank metaNext is a later page that gets appended.
        val discardCache: Boolean = keyData?.metaNext.isNullOrBlank()
        // Without a non-blank collection id nothing is fetched and no callback runs.
        val collectionId = collection?.collectionId?.nullIfBlank() ?: return
        val collectionsViewModel: CollectionsViewModel = get()
        collectionsViewModel.fetchCollection(
            collectionId,
            keyData?.metaNext,
            clearData = discardCache
        ) {
            
            // For example, page one holding posts [a, b] and a later page holding [c] leave
            // singleCollection with [a, b, c].
            singleCollection.value = if (discardCache) {
                collectionsViewModel.dataCollectionLtks
            } else {
                buildAppendedCollection(singleCollection.value, collectionsViewModel.dataCollectionLtks)
            }

            // The delegate is notified only after likes are fetched, or have failed, so it sees
            // the like state from this round.
            fetchLikes {
                hydrateAggregateLikeCounts()
                notifyChange(notifyDelegate, collectionsViewModel)
            }

            // Title hydration runs only on the first page, since later pages share the same
            // collection.
            if (discardCache) {
                hydrateCollectionTitleIfNeeded(collectionId)
            }
        }        
    }

    private fun fetchLikes(runWhenDone: () -> Unit) {
        // A null posts list skips the like request entirely, while an empty list is still sent.
        val ltkIds = singleCollection.value.postsV3?.map { it.id }
        if (ltkIds == null) {
            runWhenDone()
        } else {
            likesViewModel.fetchLikesForLtkIdsRx(ltkIds) { delta ->
                if (delta != null) {
                    val likes = delta.likes ?: emptyList()
                    // Posts and ltks are separate objects, so each list gets the likes; the cache
                    // is then synced from the ltks' new like state.
                    applyLikesToPosts(singleCollection.value.postsV3 ?: emptyList(), likes)
                    applyLikesToLtksWithPublisher(singleCollection.value.ltksWithPublisher ?: emptyList(), likes)
                    syncSavedStateToCache(singleCollection.value.ltksWithPublisher ?: emptyList())
                } else {
                    Timber.w(
                        "singleCollFetchLikes: fetch failed (null delta); keeping existing like state requested=%s",
                        ltkIds.size
                    )
                }
                runWhenDone()
            }
        }
    }

    private fun hydrateAggregateLikeCounts() {
        val posts = singleCollection.value.postsV3 ?: return
        // Blank ids are dropped and duplicates removed, so posts [x, x, ""] give the single id x.
        val ids = posts
            .map { it.id }
            .filter { it.isNotBlank() }
            .distinct()
        if (ids.isEmpty()) {
            return
        }
        vmScope.launch {
            hydrateAggregateLikeCounts(ids, this@SingleCollectionDataVM)
        }
    }

    /**
     * The local like state and event tracking are updated only when the call returns a delta, and
     * the caller gets true only in that case.
     */
    override fun likeLtk(ltkWithPublisher: LtkWithPublisher, likedSource: LikedSource, isDoubleTap: Boolean, runWhenDone: (result: Boolean) -> Unit) {
        likesViewModel.likeLtkRx(ltkWithPublisher) { delta ->
            if (delta != null) {
                applyOptimisticLikeState(ltkWithPublisher)
                EventTrackingManager.like(ltkWithPublisher, likedSource, isDoubleTap)
            }
            runWhenDone(delta != null)
        }
    }

    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (result: Boolean) -> Unit) {
        likesViewModel.unlikeLtkRx(ltkWithPublisher) { delta ->
            if (delta != null) {
                // Unlike uses the same path as like, copying whatever like the passed ltk holds
                // onto the collection's matching post and ltk, but tracks no event.
                applyOptimisticLikeState(ltkWithPublisher)
            }
            runWhenDone(delta != null)
        }
    }

    /**
     * Sets each post's like from the fetched likes, matched by normalized ltk id.
     */
    internal fun applyLikesToPosts(posts: List<PostV3>, likes: List<Like>) {
        // Every post is overwritten, so a post with no matching like gets null and loses any
        // earlier like.
        if (posts.isEmpty()) {
            return
        }
        // If two likes share a normalized id, associateBy keeps the last one.
        val likeMap = likes.associateBy { normalizeLtkId(it.ltkId) }
        posts.forEach { post ->
            post.like = likeMap[normalizeLtkId(post.id)]?.toModelsLike()
        }
    }

    /**
     * Copies each post's like onto the matching ltk, matched by normalized ltk id.
     */
    internal fun propagatePostLikesToLtksWithPublisher(posts: List<PostV3>, ltksWithPublisher: List<LtkWithPublisher>) {
        if (posts.isEmpty() || ltksWithPublisher.isEmpty()) {
            return
        }
        // If two ltks share a normalized id, only the last one is in the map and gets updated.
        val ltkMap = ltksWithPublisher.associateBy { normalizeLtkId(it.ltk.id) }
        posts.forEach { post ->
            ltkMap[normalizeLtkId(post.id)]?.let {
                // A post with no like sets the matching ltk's like to null; ltks with no matching
                // post keep their like.
                it.like = post.like?.toLikesModelLike()
            }
        }
    }

    /**
     * Marks each ltk with its like from the fetched likes, matched by normalized ltk id.
     */
    internal fun applyLikesToLtksWithPublisher(ltksWithPublisher: List<LtkWithPublisher>, likes: List<Like>) {
        if (ltksWithPublisher.isEmpty()) {
            return
        }
        ltksWithPublisher.apply {
            val likeMap = likes.associateBy { normalizeLtkId(it.ltkId) }
            this.forEach {
                // As with posts, an ltk with no matching like is set to null.
                it.like = likeMap[normalizeLtkId(it.ltk.id)]
            }
        }
    }

    /**
     * Keep the saved-state cache in sync with the likes hydrated from the server.
     */
    private fun syncSavedStateToCache(ltksWithPublisher: List<LtkWithPublisher>) {
        ltksWithPublisher.forEach { ltkWithPublisher ->
            val ltkId = ltkWithPublisher.ltk.id.takeUnless { it.isBlank() } ?: return@forEach
            postSavesCache.setSavedFromServer(ltkId, ltkWithPublisher.like != null)
        }
    }

    /**
     * Applies the like state of the given ltk to the matching post and ltk of this collection.
     */
    fun applyOptimisticLikeState(ltkWithPublisher: LtkWithPublisher) {
        // Only the first post and the first ltk whose normalized id matches are updated in each
        // list.
        val ltkId = normalizeLtkId(ltkWithPublisher.ltk.id)
        singleCollection.value.postsV3
            ?.firstOrNull { normalizeLtkId(it.id) == ltkId }
            ?.let { it.like = ltkWithPublisher.like?.toModelsLike() }
        singleCollection.value.ltksWithPublisher
            ?.firstOrNull { normalizeLtkId(it.ltk.id) == ltkId }
            ?.let { it.like = ltkWithPublisher.like }
    }

    private fun normalizeLtkId(id: String): String {
        // Lowercasing with Locale.US keeps the match the same whatever the device locale.
        return id.getStrippedLegacyId().lowercase(Locale.US)
    }

    /**
     * Posts, items and featured items are joined in order without removing duplicates; only ltks
     * are deduplicated by id.
     */
    internal fun buildAppendedCollection(
        existing: ApiResponseCollectionLtks,
        incoming: ApiResponseCollectionLtks
    ): ApiResponseCollectionLtks {
        val posts = mutableStateListOf<PostV3>().apply {
            existing.postsV3?.let { addAll(it) }
            incoming.postsV3?.let { addAll(it) }
        }

        val items = mutableStateListOf<Items>().apply {
            existing.items?.let { addAll(it) }
            incoming.items?.let { addAll(it) }
        }

        val featuredItems = mutableStateListOf<Items>().apply {
            existing.featuredItems?.let { addAll(it) }
            incoming.featuredItems?.let { addAll(it) }
        }

        val mixedLtks = mutableStateListOf<LtkWithPublisher>().apply {
            addAll(existing.ltksWithPublisher ?: emptyList())
        }
        // Existing ltks are never removed, even when their ids repeat; only incoming ones are
        // checked.
        val mixedLtksKeys = mixedLtks.mapNotNull { it.ltk.id.takeIf(String::isNotBlank) }.toHashSet()
        (incoming.ltksWithPublisher ?: emptyList()).forEach { incomingLtk ->
            val incomingKey = incomingLtk.ltk.id
            // For example, existing ids {a, b} and incoming [b, c, ""] give a, b, c and the
            // blank-id ltk, because add returns false for b and blank ids always pass.
            if (incomingKey.isBlank() || mixedLtksKeys.add(incomingKey)) {
                mixedLtks.add(incomingLtk)
            }
        }

        // The incoming meta replaces the existing one so the next page key comes from the latest
        // response; the collection falls back to the existing one when the page has none.
        return ApiResponseCollectionLtks(
            collection = incoming.collection ?: existing.collection,
            items = items,
            featuredItems = featuredItems,
            postsV3 = posts,
            ltksWithPublisher = mixedLtks,
            meta = incoming.meta
        )
    }

    fun featuredLtk(): PostV3? {
        val lastestAndFeaturedItems = singleCollection.value.lastestAndFeaturedItems
        // Falls back to the latest item when no item matches the featured item id
        val item = lastestAndFeaturedItems.firstOrNull {
            // The featured item id of the collection is matched first.
            it.itemId.eq(collection?.featuredItemId)
        } ?: lastestAndFeaturedItems.firstOrNull {
            // An empty latestItemIds list yields no match, so null is returned.
            it.itemId.eq(collection?.latestItemIds?.firstOrNull())
        } ?: return null
        // The chosen item leads to a post only through its externalId; null is returned when no
        // post has that id.
        return singleCollection.value.postsV3?.firstOrNull {
            it.id.eq(item.externalId)
        }
    }

    /**
     * Notifies the delegate of the posts now held by collectionsViewModel.dataCollectionLtks.
     */
    private fun notifyChange(notifyDelegate: NotifyDelegate, collectionsViewModel: CollectionsViewModel) {
        // The count and posts come from collectionsViewModel.dataCollectionLtks rather than the
        // merged singleCollection, so on an appended page they cover what the view model holds for
        // that fetch, always from position 0.
        val changeType = NotifyType.GENERIC
        val changeCount: Int = collectionsViewModel.dataCollectionLtks.postsV3?.size ?: 0
        val postsV3 = collectionsViewModel.dataCollectionLtks.postsV3
        val startPosition = 0
        notifyDelegate.notifyChange(changeType, startPosition, changeCount, postsV3 ?: emptyList())
    }

    /**
     * Loads the collection title when it is missing: from the fetched collection, then by collection id,
     * then from the creator's collections, resolving the creator by display name if no post has a profile id.
     */
    internal fun hydrateCollectionTitleIfNeeded(collectionId: String) {
        // A collection that already has a title needs no lookup.
        if (!collection?.title.isNullOrBlank()) {
            return
        }
        // The title from the page just fetched is used first, without a network call.
        singleCollection.value.collection?.takeIf { !it.title.isNullOrBlank() }?.let {
            applyHydratedCollection(collectionId, it)
            return
        }
        // Later steps run on vmScope, so dispose stops them.
        vmScope.launch {
            fetchCollectionByIdMetadata(collectionId)?.takeIf { !it.title.isNullOrBlank() }?.let {
                applyHydratedCollection(collectionId, it)
                return@launch
            }

            // The profile id comes from the first post that has one; only if none do is it looked
            // up by creator display name, and with neither the lookup ends quietly.
            val profileId = singleCollection.value.postsV3
                ?.firstOrNull { !it.profileId.isNullOrBlank() }
                ?.profileId
                ?.nullIfBlank()
                ?: resolveProfileIdFromDisplayName(creatorDisplayName)
                ?: return@launch

            val titleCollection = fetchCollectionMetadata(profileId, collectionId) ?: return@launch
            applyHydratedCollection(collectionId, titleCollection)
        }
    }

    /**
     * For deep links, loads the collection metadata by id; if it has no title,
     * opens the creator's collections by display name instead.
     */
    fun redirectToCreatorCollectionsIfDeeplinkMissing() {
        // Runs only for collections opened from a deep link and only when both a display name and
        // a collection id are present.
        if (eventSource != "deeplink") return
        val displayName = creatorDisplayName
            ?.nullIfBlank()
            ?: return
        val collectionId = collection?.collectionId?.nullIfBlank() ?: return

        vmScope.launch {
            // A collection that still resolves with a title is applied and no redirect happens.
            fetchCollectionByIdMetadata(collectionId)
                ?.takeIf { !it.title.isNullOrBlank() }
                ?.let { applyHydratedCollection(collectionId, it); return@launch }

            // Nothing is logged or shown if the creator could not be found.
            if (openCreatorCollectionsByDisplayName(displayName)) {
                Timber.i(
                    "singleCollDeeplinkFallback: collection %s missing; opened creator collections for %s",
                    collectionId,
                    displayName
                )
            }
        }
    }

    private suspend fun openCreatorCollectionsByDisplayName(displayName: String): Boolean {
        // The request and decoding run on the IO dispatcher, and any exception turns into false.
        return withContext(Dispatchers.IO) {
            try {
                val profilesJson = api.profile.fetchProfileByDisplayName(displayName, false)
                // Unknown JSON keys are ignored so added server fields do not break decoding.
                val decoded = Json { ignoreUnknownKeys = true }
                    .decodeFromString(Profiles.serializer(), profilesJson)
                // Only the first returned profile is used; with none, or one with a blank id,
                // false is returned.
                val profile = decoded.profiles?.firstOrNull() ?: return@withContext false
                val profileId = profile.id?.nullIfBlank() ?: return@withContext false
                val publisher = Publisher(profile.toLegacy())
                // Navigation switches back to the main thread before openCreatorCollections is
                // called.
                withContext(Dispatchers.Main) {
                    openCreatorCollections(profileId, publisher)
                }
                true
            } catch (_: Throwable) {
                false
            }
        }
    }

    private suspend fun fetchCollectionByIdMetadata(collectionId: String): Collection? {
        return withContext(Dispatchers.IO) {
            try {
                val singleJson = api.collections.fetchCollectionById(collectionId)
                val apiResponseCollection = GsonRs.gsonRs.fromJson(
                    singleJson,
                    ApiResponseCollection::class.java
                )
                // A collection is kept if it has either an id or a title; otherwise, or on any
                // exception, null is returned.
                apiResponseCollection?.collection?.takeIf {
                    !it.collectionId.isNullOrBlank() || !it.title.isNullOrBlank()
                }
            } catch (_: Throwable) {
                null
            }
        }
    }

    private suspend fun resolveProfileIdFromDisplayName(displayName: String?): String? {
        val safeName = displayName?.nullIfBlank() ?: return null
        return withContext(Dispatchers.IO) {
            try {
                val profilesJson = api.profile.fetchProfileByDisplayName(safeName, false)
                val decoded = Json { ignoreUnknownKeys = true }
                    .decodeFromString(Profiles.serializer(), profilesJson)
                // Returns the first profile's id, or null when the name is blank, nothing matches
                // or the request fails.
                decoded.profiles?.firstOrNull()?.id?.nullIfBlank()
            } catch (_: Throwable) {
                null
            }
        }
    }

    /**
     * Looks up the collection among the creator's first collections, sorted by rank.
     */
    private suspend fun fetchCollectionMetadata(profileId: String, collectionId: String): Collection? {
        return withContext(Dispatchers.IO) {
            val matchedCollection = try {
                val query = api.collections.fetchCollectionsByProfileId(
                    profileId = profileId,
                    limit = COLLECTION_TITLE_LOOKUP_LIMIT,
                    order = "rank",
                )
                val metadata = GsonRs.gsonRs.fromJson(query, ApiResponseCollections::class.java)
                // Collections are compared by collection id using eq; a failed request or parse
                // yields null.
                metadata?.collections?.firstOrNull { it.collectionId.eq(collectionId) }
            } catch (_: Throwable) {
                null
            }
            // The warning covers both a failed request and a collection absent from the first
            // COLLECTION_TITLE_LOOKUP_LIMIT results.
            if (matchedCollection == null) {
                Timber.w(
                    "singleCollTitleHydrate: collection %s not found in first %d for profile %s",
                    collectionId, COLLECTION_TITLE_LOOKUP_LIMIT, profileId
                )
            }
            matchedCollection
        }
    }

    internal fun applyHydratedCollection(collectionId: String, source: Collection) {
        // A source without a non-blank title changes nothing.
        val hydratedTitle = source.title?.nullIfBlank() ?: return
        // With no current collection, a new one is built from the id so the title has somewhere to
        // go.
        val target = collection ?: Collection(collectionId)
        target.title = hydratedTitle
        // An existing description is kept; the source's description fills only a blank one.
        if (target.description.isNullOrBlank()) {
            target.description = source.description
        }
        collection = target
        // A copied response is assigned so observers of singleCollection see the new collection.
        singleCollection.value = singleCollection.value.copy(collection = target)
    }
}
