/*
 * Keeps the saved-posts grid list (ltksWithPublisher) and the FetchPosts card state in step while
 * pages load and bookmark events arrive. Loads start in fetchLikes. The own-user path asks
 * LikesViewModel and handles results in the likesResult observer. The public-profile path observes
 * LikesRepository directly and pages with a token. Each load takes a new number from
 * fetchGeneration, and async callbacks drop their work once that number has moved on. Bookmark
 * add/remove flows, collected on an IO scope, upsert or remove rows and rebuild card state;
 * optimistic rows wait in pendingBookmarkRowsById until a server page or hydration settles them.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingHeaderVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.postcard.consumableLegacyMediaCountForStorytelling
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.CoroutineScope.ioScope
import common.CoroutineScope.mainScope

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import models.PostV3

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * As a data class, equality and copy use only the four constructor properties. copy() runs the
 * constructor and init again, so the copy registers its own observers, collectors and lifecycle
 * observer.
 */
data class FavoritePostsVM(
        val owner: LifecycleOwner,
        /** When non-null/non-blank, saved-post API is scoped to this user id (public profile screen). */
        val publicProfileLikesUserId: String? = null,
        val peerDisplayName: String? = null,
        val ltksWithPublisher: SnapshotStateList<LtkWithPublisher> = mutableStateListOf()
) : IFetchDataVM, ScrollToTopDelegate, FollowPublisherDelegate, LikeLtkDelegate, KoinComponent {

    // Internals

    internal val followerViewModel: FollowerViewModel by inject()
    /**
     * Supplies likesResult, the bookmarkAdded/bookmarkRemoved flows and fetchSavedPosts for the
     * own-user path. Koin resolves it lazily, on first access during init.
     */
    internal val likesViewModel: LikesViewModel by inject()
    /**
     * Used only by the public-profile path, which calls it directly with a page token and a
     * profile user id.
     */
    private val likesRepository: LikesRepository by inject()
    /**
     * Used only to hydrate rows by post id, in hydrateAddedBookmarkPost and
     * hydrateSparseRowsAfterFetch.
     */
    private val ltksRepository: LtksRepository by inject()

    /**
     * The SupervisorJob keeps a failure in one bookmark collector from cancelling the other.
     * dispose cancels the whole scope, so collection stops for good.
     */
    private val bookmarkCollectorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held for the whole clear, create and align sequence in rebuildFetchPostStateForBookmark, so
     * rebuilds for different rows do not interleave their edits to the fetchPosts lists.
     */
    private val fetchStateRebuildMutex = Mutex()
    /**
     * Bumped at the start of every load. Async work captures the value current at its start and
     * drops its result once the two differ. Example: page load captures 1, a refresh bumps to 2,
     * and the late page-1 response sees 1 != 2 and returns.
     */
    val fetchGeneration = AtomicLong(0L)
    @Volatile
    private var inFlightFetchGeneration: Long = 0L
    /**
     * Optimistic rows from bookmark-added events, keyed by normalizedId. They stay here until a
     * server row at least as rich as the pending row settles them, hydration consumes them, or a
     * remove event drops them. Insertion order is kept, so during a merge the last entry inserted
     * at index 0 ends on top.
     */
    private val pendingBookmarkRowsById = linkedMapOf<String, LtkWithPublisher>()
    /**
     * Snapshot of the rows taken just before a refresh clears the list. After the first refreshed
     * page arrives, any snapshot row with richer media than the server's copy replaces it.
     */
    private val refreshCarryoverRowsById = linkedMapOf<String, LtkWithPublisher>()
    private var bookmarkAddedJob: Job? = null
    private var bookmarkRemovedJob: Job? = null
    private var createPostsJob: Job? = null
    var refreshData = false

    var oldRefreshKey1: String? = null

    /**
     * Blocks overlapping loads in fetchLikes and fetchPublicProfileSavedPosts. Every terminal
     * branch resets it, and fetchData also forces it off.
     */
    private var isFetching = false

    /**
     * Ties dispose to the owner's destroy event, so bookmark collection and pending maps do not
     * outlive the screen.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dispose()
        }
    }

    val exploreNowCTAClicked: MutableState<Boolean>

    var followingHeaderVM: FollowingHeaderVM
    val delegate: FollowingViewModel

    val fetchPosts: FetchPosts

    val scrollToTopRequested: MutableState<Boolean>

    override var stopComposition: MutableState<Boolean>

    override val refreshKey1: MutableState<String>

    val isRefresh: MutableState<Boolean>

    val isLoadingMore: MutableState<Boolean>

    var staticLoaderState: LoaderVM
    /**
     * Shares the isRefresh state, so every place that sets isRefresh.value = false also hides this
     * top loader.
     */
    var refreshLoaderState: LoaderVM

    val gridState: LazyStaggeredGridState

    /**
     * Saved-post pagination token for the public profile.
     */
    var publicSavedPostsPageToken: String? = null
        /**
         * Written only by fetchPublicProfileSavedPosts. It is reset on a clearing load and holds
         * null when the server sends no next token.
         */
        private set

    init {
        // Grid mode starts true only when LtksAdapterHelper reports layout type 1 for the same key
        // that is passed as the first string.
        followingHeaderVM = FollowingHeaderVM(
                owner,
                "LIKES_LAYOUT_MANAGER",
                "/layout-toggle/likes",
                followingString = RsApplication.appContext.getString(R.string.posts),
                isGridLayout = mutableStateOf(LtksAdapterHelper.getLayoutManagerTypeByName("LIKES_LAYOUT_MANAGER") == 1),
                modifier = Modifier
                        .fillMaxWidth()
                        .background(RunwayColors.baseWhite)
                        .padding(start = 10.dp, end = 10.dp, top = 12.dp, bottom = 10.dp)
        )
        delegate = FollowingViewModel(this, owner = owner)
        // FetchPosts holds newPosts, ltkHeroImageStates and meta, which this class reads, trims
        // and reorders to match the rows.
        fetchPosts = FetchPosts(
                alsoFetchLikes = true,
                alsoFetchWishes = true,
                alsoFetchProducts = true,
                createExactSimilar = false,
                owner = owner,
                alsoHydrateAggregateLikeCounts = true
        )
        scrollToTopRequested = mutableStateOf(false)
        stopComposition = mutableStateOf(false)
        refreshKey1 = mutableStateOf(UUID.randomUUID().toString())
        isRefresh = mutableStateOf(false)
        isLoadingMore = mutableStateOf(false)
        staticLoaderState = LoaderVM(loaderSize = 45.dp)
        refreshLoaderState = LoaderVM(
                alignment = Alignment.TopCenter,
                isLoaderVisible = isRefresh,
                loaderSize = 45.dp
        )
        gridState = LazyStaggeredGridState()
        exploreNowCTAClicked = mutableStateOf(false)
        // setObservers and observeBookmarkFlows both return early on a public profile, so only the
        // own-user screen listens to likesResult and the bookmark flows.
        setObservers()
        observeBookmarkFlows()
        // Added last, after the bookmark jobs exist, so dispose on destroy has jobs to cancel.
        owner.lifecycle.addObserver(lifecycleObserver)
    }

    val isInitialFavoritePostsRevealComplete = mutableStateOf(false)

    override fun scrollToTop(runWhenDone: () -> Unit) {
        // Runs on the main scope because scrollToItem suspends. runWhenDone fires only after the
        // scroll completes.
        mainScope.launch {
            gridState.scrollToItem(0)
            runWhenDone()
        }
    }

    /**
     * Cancels the jobs before the scope. It clears both pending maps but leaves ltksWithPublisher
     * and the fetchPosts state as they are.
     */
    fun dispose() {
        bookmarkAddedJob?.cancel()
        bookmarkAddedJob = null
        bookmarkRemovedJob?.cancel()
        bookmarkRemovedJob = null
        createPostsJob?.cancel()
        createPostsJob = null
        bookmarkCollectorScope.cancel()
        owner.lifecycle.removeObserver(lifecycleObserver)
        pendingBookmarkRowsById.clear()
        refreshCarryoverRowsById.clear()
    }

    private fun nextFetchGeneration(): Long = fetchGeneration.incrementAndGet()
    /**
     * Any generation other than the current counter is stale, including one read before the latest
     * bump.
     */
    fun isStaleGeneration(generation: Long): Boolean = generation != fetchGeneration.get()
    /**
     * Blank or null gives null, so callers skip those ids. Otherwise the id is lowercased, so
     * "AbC" and "abc" share one map key.
     */
    fun normalizedId(id: String?): String? = id?.takeIf { it.isNotBlank() }?.lowercase()

    fun rememberPendingBookmarkRow(ltkWithPublisher: LtkWithPublisher) {
        // Rows without a usable id are never tracked as pending.
        val id = normalizedId(ltkWithPublisher.ltk.id) ?: return
        pendingBookmarkRowsById[id] = ltkWithPublisher
    }

    fun forgetPendingBookmarkRow(ltkId: String?) {
        val id = normalizedId(ltkId) ?: return
        pendingBookmarkRowsById.remove(id)
    }

    /**
     * Runs after createPostsForLikes has built card state for a page. It appends the new rows,
     * re-applies richer carryover and pending rows, launches card rebuilds, starts hydration and
     * count refresh, then clears the loading flags and calls runWhenDone. A stale generation skips
     * all of it, including the flag reset.
     */
    fun appendRowsAndMergePending(generation: Long, runWhenDone: (() -> Unit)? = null) {
        if (isStaleGeneration(generation)) return
        // Each new post is turned into its row through the hero state whose postV3 id matches
        // case-insensitively. Posts with no matching state are dropped.
        val newRowsFromResponse = fetchPosts.newPosts
                .mapNotNull { post ->
                    fetchPosts.ltkHeroImageStates
                            .firstOrNull { state ->
                                state.ltkHeroImageState.value.postV3?.id.equals(post.ltk.id, ignoreCase = true)
                            }
                            ?.ltkHeroImageState
                            ?.value
                            ?.ltkWithPublisher
                            ?.value
                }
        // HashSet.add returns false for ids already seen, so the filter skips rows already in the
        // list and repeats within the page. Example: list holds "a", page brings "A", "b", "b";
        // only one "b" is appended. Rows with a blank id always pass.
        val existingIds = ltksWithPublisher.mapNotNull { normalizedId(it.ltk.id) }.toHashSet()
        val rowsToAppend = newRowsFromResponse.filter { row ->
            val id = normalizedId(row.ltk.id) ?: return@filter true
            existingIds.add(id)
        }
        ltksWithPublisher.addAll(rowsToAppend)

        val carryoverMergedIds = mutableListOf<LtkWithPublisher>()
        if (refreshCarryoverRowsById.isNotEmpty()) {
            val resolved = mutableSetOf<String>()
            // Iterates over a copy, so resolved keys can be removed afterwards. A snapshot row
            // missing from the list, or not richer than the server row, is dropped. A richer one
            // replaces the server row and stays in the map.
            refreshCarryoverRowsById.entries.toList().forEach { (id, row) ->
                val idx = ltksWithPublisher.indexOfFirst { normalizedId(it.ltk.id) == id }
                when {
                    idx < 0 -> resolved.add(id)
                    shouldKeepPendingPayload(ltksWithPublisher[idx], row) -> {
                        replaceLtkWithPublisherAt(idx, row)
                        carryoverMergedIds.add(row)
                    }
                    else -> resolved.add(id)
                }
            }
            if (resolved.isNotEmpty()) {
                refreshCarryoverRowsById.keys.removeAll(resolved)
            }
        }

        // For each pending row: if it is absent from the list, it is inserted at the top. If it is
        // richer than the server row, it replaces that row. Either way it stays pending, and it is
        // also hydrated when sparse. When the server row is as rich or richer, the entry is
        // removed.
        if (pendingBookmarkRowsById.isNotEmpty()) {
            val resolvedPendingAdds = mutableSetOf<String>()
            val mergedPayloads = mutableListOf<LtkWithPublisher>()
            pendingBookmarkRowsById.entries.toList().forEach { (id, pending) ->
                val idx = ltksWithPublisher.indexOfFirst { normalizedId(it.ltk.id) == id }
                when {
                    idx < 0 -> {
                        ltksWithPublisher.add(0, pending)
                        mergedPayloads.add(pending)
                        if (isSparseBookmarkEventPayload(pending)) {
                            hydrateAddedBookmarkPost(pending.ltk.id, generation)
                        }
                    }
                    shouldKeepPendingPayload(ltksWithPublisher[idx], pending) -> {
                        replaceLtkWithPublisherAt(idx, pending)
                        mergedPayloads.add(pending)
                        if (isSparseBookmarkEventPayload(pending)) {
                            hydrateAddedBookmarkPost(pending.ltk.id, generation)
                        }
                    }
                    else -> {
                        // Server row wins; the pending entry is resolved.
                        resolvedPendingAdds.add(id)
                    }
                }
            }
            if (resolvedPendingAdds.isNotEmpty()) {
                pendingBookmarkRowsById.keys.removeAll(resolvedPendingAdds)
            }
            // One rebuild per distinct id. The launches run on ioScope, and the mutex puts them in
            // sequence.
            mergedPayloads.distinctBy { normalizedId(it.ltk.id) }.forEach { pending ->
                ioScope.launch { rebuildFetchPostStateForBookmark(pending) }
            }
        }
        carryoverMergedIds
            .distinctBy { normalizedId(it.ltk.id) }
            .forEach { pending ->
                ioScope.launch { rebuildFetchPostStateForBookmark(pending) }
            }

        // Hydration and count refresh start before the flags clear. Their results arrive later and
        // check the generation themselves.
        hydrateSparseRowsAfterFetch(generation)
        refreshAggregateSaveCountsForVisiblePosts()
        // Clears the flags only after the list is final, so
        // isInitialFavoritePostsRevealContentReady does not report ready while the merge is still
        // running.
        isFetching = false
        isRefresh.value = false
        runWhenDone?.invoke()
    }

    fun removeBookmarkRowById(ltkId: String?) {
        // Matches the raw id case-insensitively and removes every matching row. Null or blank is a
        // no-op.
        val normalized = ltkId?.takeIf { it.isNotBlank() } ?: return
        ltksWithPublisher.removeAll { it.ltk.id.equals(normalized, ignoreCase = true) }
    }

    /**
     * Moves the row to index 0 and swaps in the new payload. Only the first case-insensitive match
     * is removed before the insert.
     */
    fun upsertBookmarkRowAtTop(ltkWithPublisher: LtkWithPublisher) {
        val id = ltkWithPublisher.ltk.id.takeIf { it.isNotBlank() } ?: return
        val existingIndex = ltksWithPublisher.indexOfFirst { it.ltk.id.equals(id, ignoreCase = true) }
        if (existingIndex >= 0) {
            ltksWithPublisher.removeAt(existingIndex)
        }
        ltksWithPublisher.add(0, ltkWithPublisher)
    }

    /**
     * Negative counts are clamped to 0, so they tie with a row that has no storytelling media.
     */
    private fun storytellingSignal(ltkWithPublisher: LtkWithPublisher): Int {
        return consumableLegacyMediaCountForStorytelling(
            ltkWithPublisher.mediaObjects,
            ltkWithPublisher.ltk.mediaObjectIds,
            ltkWithPublisher.ltk.coverPhotoIds,
            false
        ).coerceAtLeast(0)
    }

    /**
     * Compares in this order: storytelling signal, then mediaObjects size, then mediaObjectIds
     * size, then coverPhotoIds size. The first key that differs decides, and a tie on all four
     * keeps current. Example: both signals 2, mediaObjects 1 vs 3, so the candidate wins. A null
     * current always loses.
     */
    fun shouldReplaceBookmarkPayload(current: LtkWithPublisher?, candidate: LtkWithPublisher): Boolean {
        if (current == null) return true
        val currentSignal = storytellingSignal(current)
        val candidateSignal = storytellingSignal(candidate)
        if (candidateSignal != currentSignal) return candidateSignal > currentSignal

        val currentMediaObjects = current.mediaObjects?.size ?: 0
        val candidateMediaObjects = candidate.mediaObjects?.size ?: 0
        if (candidateMediaObjects != currentMediaObjects) return candidateMediaObjects > currentMediaObjects

        val currentMediaIds = current.ltk.mediaObjectIds?.size ?: 0
        val candidateMediaIds = candidate.ltk.mediaObjectIds?.size ?: 0
        if (candidateMediaIds != currentMediaIds) return candidateMediaIds > currentMediaIds

        val currentCoverPhotos = current.ltk.coverPhotoIds?.size ?: 0
        val candidateCoverPhotos = candidate.ltk.coverPhotoIds?.size ?: 0
        // True only when the candidate has strictly more cover photo ids.
        return candidateCoverPhotos != currentCoverPhotos && candidateCoverPhotos > currentCoverPhotos
    }

    fun applyOptimisticStateOntoHydratedRow(
        current: LtkWithPublisher,
        hydrated: LtkWithPublisher
    ): LtkWithPublisher {
        // Mutates and returns the hydrated instance. The like from current wins when non-null, and
        // click/algolia positions, content source and search query are always taken from current.
        hydrated.like = current.like ?: hydrated.like
        hydrated.clickPosition = current.clickPosition
        hydrated.algoliaPosition = current.algoliaPosition
        hydrated.contentSource = current.contentSource
        hydrated.searchQuery = current.searchQuery
        return hydrated
    }

    /**
     * Out-of-range indices are ignored. Remove then add keeps the row's position in the list.
     */
    fun replaceLtkWithPublisherAt(index: Int, value: LtkWithPublisher) {
        if (index !in ltksWithPublisher.indices) return
        ltksWithPublisher.removeAt(index)
        ltksWithPublisher.add(index, value)
    }

    /**
     * Uses the same key order as shouldReplaceBookmarkPayload, with the server row as the
     * incumbent. A full tie keeps the server row.
     */
    private fun shouldKeepPendingPayload(serverRow: LtkWithPublisher?, pendingRow: LtkWithPublisher): Boolean {
        if (serverRow == null) return true
        val serverSignal = storytellingSignal(serverRow)
        val pendingSignal = storytellingSignal(pendingRow)
        if (pendingSignal != serverSignal) return pendingSignal > serverSignal

        val serverMediaObjects = serverRow.mediaObjects?.size ?: 0
        val pendingMediaObjects = pendingRow.mediaObjects?.size ?: 0
        if (pendingMediaObjects != serverMediaObjects) return pendingMediaObjects > serverMediaObjects

        val serverMediaIds = serverRow.ltk.mediaObjectIds?.size ?: 0
        val pendingMediaIds = pendingRow.ltk.mediaObjectIds?.size ?: 0
        if (pendingMediaIds != serverMediaIds) return pendingMediaIds > serverMediaIds

        val serverCoverPhotos = serverRow.ltk.coverPhotoIds?.size ?: 0
        val pendingCoverPhotos = pendingRow.ltk.coverPhotoIds?.size ?: 0
        return pendingCoverPhotos != serverCoverPhotos && pendingCoverPhotos > serverCoverPhotos
    }

    fun clearFetchPostState(ltkId: String?) {
        val normalized = ltkId?.takeIf { it.isNotBlank() } ?: return
        fun matches(state: com.cyrorio.liketoknowit.compose.posts.FetchPosts.PostState): Boolean =
                state.ltkHeroImageState.value.ltkWithPublisher.value.ltk.id.equals(normalized, ignoreCase = true) ||
                        state.postV3.value.id.equals(normalized, ignoreCase = true)

        // Removes every hero state whose row id or postV3 id matches, and every matching entry in
        // newPosts, so a rebuild does not leave two cards for one post.
        fetchPosts.ltkHeroImageStates.removeAll { state -> matches(state) }
        fetchPosts.newPosts.removeAll { post -> post.ltk.id.equals(normalized, ignoreCase = true) }
    }

    /**
     * Moves the card state so its index matches the row's index, which keeps the two lists in the
     * same order. Does nothing if the row or state is missing, or if they already match.
     */
    fun alignFetchPostStateToRow(ltkId: String?) {
        val normalized = ltkId?.takeIf { it.isNotBlank() } ?: return
        val rowIndex = ltksWithPublisher.indexOfFirst { it.ltk.id.equals(normalized, ignoreCase = true) }
        if (rowIndex < 0) return

        val states = fetchPosts.ltkHeroImageStates
        val stateIndex = states.indexOfFirst { state ->
            state.ltkHeroImageState.value.ltkWithPublisher.value.ltk.id.equals(normalized, ignoreCase = true) ||
                    state.postV3.value.id.equals(normalized, ignoreCase = true)
        }
        if (stateIndex < 0 || stateIndex == rowIndex) return

        val state = states.removeAt(stateIndex)
        // Clamped because the list is one shorter after the removal. Example: row index 7, four
        // states left, so the state is placed at index 4, the end.
        val targetIndex = rowIndex.coerceIn(0, states.size)
        states.add(targetIndex, state)
    }

    /**
     * Clears and aligns on Main, while createPostsForLikes runs on the caller's context. That is
     * IO in the bookmark collector and ioScope, and main in the hydration callbacks. A blank id
     * skips the rebuild.
     */
    suspend fun rebuildFetchPostStateForBookmark(ltkWithPublisher: LtkWithPublisher) {
        val normalizedLtkId = ltkWithPublisher.ltk.id.takeIf { it.isNotBlank() } ?: return
        fetchStateRebuildMutex.withLock {
            withContext(Dispatchers.Main) {
                clearFetchPostState(normalizedLtkId)
            }
            fetchPosts.createPostsForLikes(listOf(ltkWithPublisher), notify { })
            withContext(Dispatchers.Main) {
                alignFetchPostStateToRow(normalizedLtkId)
            }
        }
    }

    private fun setObservers() {
        if (!publicProfileLikesUserId.isNullOrBlank()) return
        // Fires on the owner's lifecycle. The load's runWhenDone goes to fetchSavedPosts, not to
        // this observer.
        likesViewModel.likesResult.observe(owner) { response ->
            val generation = inFlightFetchGeneration
            if (isStaleGeneration(generation)) return@observe
            val responseList = (response?.data as? ApiResponseListLtkWithPublisher)?.list
            // A successful but empty response still calls appendRowsAndMergePending, so pending
            // rows merge and the flags reset. A failure only resets the flags.
            if (response?.isSuccessful != true || responseList.isNullOrEmpty()) {
                if (response?.isSuccessful == true) {
                    appendRowsAndMergePending(generation)
                } else {
                    isFetching = false
                    isRefresh.value = false
                }
            } else {
                fetchPosts.meta.next = response.meta?.next
                fetchPosts.meta.nextUrl = response.meta?.nextUrl
                // Cancels the previous page's create-and-append job, so only the newest response
                // appends rows.
                createPostsJob?.cancel()
                createPostsJob = mainScope.launch {
                    fetchPosts.createPostsForLikes(responseList.orEmpty(), notify { })
                    appendRowsAndMergePending(generation)
                }
            }
        }
    }

    private fun observeBookmarkFlows() {
        if (!publicProfileLikesUserId.isNullOrBlank()) return
        // The null check stops a second set of collectors from starting if this runs again.
        if (bookmarkAddedJob == null && bookmarkRemovedJob == null) {
            bookmarkAddedJob = bookmarkCollectorScope.launch {
                likesViewModel.bookmarkAdded.collect { delta ->
                    val row = delta.ltkWithPublisher ?: return@collect
                    // The list is read and changed on Main. A row is marked pending and moved to
                    // the top only when it is richer than the one already shown.
                    withContext(Dispatchers.Main) {
                        val current = ltksWithPublisher.firstOrNull { it.ltk.id.equals(row.ltk.id, ignoreCase = true) }
                        if (shouldReplaceBookmarkPayload(current, row)) {
                            rememberPendingBookmarkRow(row)
                            upsertBookmarkRowAtTop(row)
                        }
                    }
                    // Runs for every event, even when the payload was not taken, so the card state
                    // is rebuilt from this event's row.
                    rebuildFetchPostStateForBookmark(row)
                    if (isSparseBookmarkEventPayload(row)) {
                        // Uses the generation current at event time, so a load started later drops
                        // this hydration.
                        hydrateAddedBookmarkPost(row.ltk.id, fetchGeneration.get())
                    }
                }
            }
            bookmarkRemovedJob = bookmarkCollectorScope.launch {
                likesViewModel.bookmarkRemoved.collect { delta ->
                    val ltkId = delta.ltkWithPublisher?.ltk?.id
                    // Each step is a no-op for a null or blank id, so an event without a row
                    // changes nothing.
                    withContext(Dispatchers.Main) {
                        forgetPendingBookmarkRow(ltkId)
                        removeBookmarkRowById(ltkId)
                        clearFetchPostState(ltkId)
                    }
                }
            }
        }
    }

    fun hydrateAddedBookmarkPost(ltkId: String?, generation: Long) {
        val postId = ltkId?.takeIf { it.isNotBlank() } ?: return
        // Makes a single-post request on ioScope and checks staleness twice: once after the
        // network call and again on main before touching the list.
        ioScope.launch {
            try {
                val response = ltksRepository.fetchPostsByPostIds(
                        postIds = listOf(postId),
                        limit = 1
                )
                if (isStaleGeneration(generation)) return@launch
                val payload = response.data ?: return@launch
                val hydrated = LtksMainDelta()
                        .fromV3PostsResponse(payload)
                        .getLtksWithPublisher(false)
                        .firstOrNull { row ->
                            row.ltk.id.equals(postId, ignoreCase = true)
                        }
                        ?: return@launch
                mainScope.launch {
                    if (isStaleGeneration(generation)) return@launch
                    // The pending entry is forgotten whichever row wins, and the winner is moved
                    // to the top.
                    val hydratedWithPending = pendingBookmarkRowsById[normalizedId(postId)]
                    // If the pending row is non-null and carries more media than the hydrated
                    // row, it is used. Otherwise the hydrated row is used. The pending entry is
                    // forgotten either way.
                    val finalRow = if (hydratedWithPending != null && shouldKeepPendingPayload(hydrated, hydratedWithPending)) {
                        hydratedWithPending
                    } else {
                        hydrated
                    }
                    forgetPendingBookmarkRow(postId)
                    upsertBookmarkRowAtTop(finalRow)
                    rebuildFetchPostStateForBookmark(finalRow)
                    refreshAggregateSaveCountsForVisiblePosts()
                }
            } catch (error: CancellationException) {
                // Rethrown so cancellation still stops the coroutine instead of being logged like
                // an error.
                throw error
            } catch (error: Exception) {
                Timber.w(error, "hydrateAddedBookmarkPost failed postId=%s", postId)
            }
        }
    }

    /**
     * Sparse means all three are missing: no publisher profile id, no hero image and no media
     * objects.
     */
    fun isSparseBookmarkEventPayload(ltkWithPublisher: LtkWithPublisher): Boolean {
        val hasPublisher = !ltkWithPublisher.publisher?.profile?.id.isNullOrBlank()
        val hasHeroImage = !ltkWithPublisher.ltk.heroImage.isNullOrBlank()
        val hasMediaObjects = !ltkWithPublisher.mediaObjects.isNullOrEmpty()
        return !hasPublisher && !hasHeroImage && !hasMediaObjects
    }

    /**
     * Sparse means no media ids, no cover photo ids and at most one media object. Example: one
     * media object with empty id lists counts as sparse.
     */
    private fun isSparseStorytellingRow(ltkWithPublisher: LtkWithPublisher): Boolean {
        val mediaIds = ltkWithPublisher.ltk.mediaObjectIds?.size ?: 0
        val coverPhotoIds = ltkWithPublisher.ltk.coverPhotoIds?.size ?: 0
        val mediaObjects = ltkWithPublisher.mediaObjects?.size ?: 0
        return mediaIds == 0 && coverPhotoIds == 0 && mediaObjects <= 1
    }

    private fun hydrateSparseRowsAfterFetch(generation: Long) {
        // Takes at most HYDRATE_SPARSE_ROW_LIMIT distinct ids, in list order, and sends them in
        // one request.
        val sparseIds = ltksWithPublisher
                .filter { isSparseStorytellingRow(it) }
                .mapNotNull { row -> row.ltk.id.takeIf { it.isNotBlank() } }
                .distinct()
                .take(HYDRATE_SPARSE_ROW_LIMIT)
        if (sparseIds.isEmpty()) return
        ioScope.launch {
            val response = ltksRepository.fetchPostsByPostIds(
                    postIds = sparseIds,
                    limit = sparseIds.size
            )
            if (isStaleGeneration(generation)) return@launch
            val payload = response.data ?: return@launch
            val hydratedRows = LtksMainDelta().fromV3PostsResponse(payload).getLtksWithPublisher(false)
            if (hydratedRows.isEmpty()) return@launch
            val hydratedIds = hydratedRows
                    .mapNotNull { row -> row.ltk.id.takeIf { it.isNotBlank() } }
            mainScope.launch {
                if (isStaleGeneration(generation)) return@launch
                // For each hydrated row, a richer pending row wins, the pending entry is dropped,
                // and the existing row's like and position fields are copied onto the result. The
                // row replaces its match in place, or is appended at the end if none exists.
                hydratedRows.forEach { hydrated ->
                    val dedupKey = normalizedId(hydrated.ltk.id)
                    val pending = pendingBookmarkRowsById[dedupKey]
                    val finalRow = if (pending != null && shouldKeepPendingPayload(hydrated, pending)) {
                        pending
                    } else {
                        hydrated
                    }
                    if (pending != null) {
                        forgetPendingBookmarkRow(hydrated.ltk.id)
                    }
                    val index = ltksWithPublisher.indexOfFirst { existing ->
                        existing.ltk.id.equals(hydrated.ltk.id, ignoreCase = true)
                    }
                    val current = if (index >= 0) ltksWithPublisher[index] else null
                    val nextRow = applyOptimisticStateOntoHydratedRow(
                        current = current ?: finalRow,
                        hydrated = finalRow
                    )
                    if (index >= 0) {
                        replaceLtkWithPublisherAt(index, nextRow)
                    } else {
                        ltksWithPublisher.add(nextRow)
                    }
                    rebuildFetchPostStateForBookmark(nextRow)
                }
                // Refreshes counts only for ids the server returned, after every row has been
                // rebuilt.
                fetchPosts.refreshAggregateLikeCountsForPostIds(hydratedIds)
            }
        }
    }

    private fun refreshAggregateSaveCountsForVisiblePosts() {
        // Covers every row with a non-blank id, not only those on screen, and runs on ioScope.
        val visibleIds = ltksWithPublisher.mapNotNull { row ->
            row.ltk.id.takeIf { it.isNotBlank() }
        }.distinct()
        if (visibleIds.isEmpty()) return
        ioScope.launch {
            fetchPosts.refreshAggregateLikeCountsForPostIds(visibleIds)
        }
    }

    /**
     * Updates every hero state whose row id or postV3 id matches. The postV3 is merged in place
     * and then reassigned to the view model. Returns whether any state matched.
     */
    fun updateHeroStateInPlace(id: String?, merged: LtkWithPublisher, enrichedPost: PostV3?): Boolean {
        var updated = false
        fetchPosts.ltkHeroImageStates.forEach { state ->
            val vm = state.ltkHeroImageState.value
            val existingId = vm.ltkWithPublisher.value.ltk.id
            val postId = state.postV3.value.id
            if (!existingId.equals(id, ignoreCase = true) && !postId.equals(id, ignoreCase = true)) {
                return@forEach
            }
            vm.ltkWithPublisher.value = merged
            if (enrichedPost != null) {
                // Merge content fields from the enriched post while keeping engagement data.
                state.postV3.value.mergeContentPreservingEngagement(enrichedPost)
                vm.postV3 = state.postV3.value
            }
            updated = true
        }
        return updated
    }

    fun onExploreNowClick() {
        // Asks for the Discover tab through MainBus, then resets the CTA flag so the click is
        // handled once.
        MainBus.sBus.post(ShowFragmentEvent(TabScreen.Discover))
        exploreNowCTAClicked.value = false
    }

    /** Set once a load has been requested through fetchData. */
    private var initialRevealLoadRequested: Boolean = false

    /**
     * True when the initial reveal has completed, rows are already present, or the requested
     * initial load is no longer in flight.
     */
    fun isInitialFavoritePostsRevealContentReady(): Boolean {
        if (isInitialFavoritePostsRevealComplete.value) {
            return true
        }
        if (ltksWithPublisher.isNotEmpty()) {
            return true
        }
        // Ready only after fetchData has run and neither a refresh nor a load is in flight. Before
        // any request, an empty list stays not ready.
        return initialRevealLoadRequested && !isRefresh.value && !isFetching
    }

    fun markInitialFavoritePostsRevealComplete() {
        isInitialFavoritePostsRevealComplete.value = true
    }

    /** Shows the static loader while loading, unless the list is known to be empty. */
    fun setStaticLoaderActive(isLoading: Boolean, isEmpty: Boolean) {
        staticLoaderState.isLoaderVisible.value = isLoading && !isEmpty
    }

    fun loadMoreIfScrollable() {
        // Loads more only when the grid cannot scroll further, no load-more is running, and the
        // active path reports more pages.
        if (!gridState.canScrollForward && !isLoadingMore.value && hasMoreLikesToPaginate()) {
            fetchNextPagePostsIfNeeded(this)
        }
    }

    /** Clears the pending scroll-to-top request once the grid has scrolled. */
    fun clearScrollToTopRequest() {
        scrollToTopRequested.value = false
    }

    fun fetchData(isRefreshing: Boolean, runWhenDone: () -> Unit) {
        initialRevealLoadRequested = true
        // Clear any in-flight flag so this fetch is not skipped.
        isFetching = false
        fetchLikes(isRefreshing) { runWhenDone() }
    }

    fun fetchLikes(clear: Boolean, runWhenDone: () -> Unit) {
        // A non-blank public profile id sends everything to the public path, which has its own
        // guard and generation.
        val peerId = publicProfileLikesUserId?.takeIf { it.isNotBlank() }
        if (peerId != null) {
            fetchPublicProfileSavedPosts(clear, peerId, runWhenDone)
            return
        }
        if (isFetching) return
        isFetching = true
        // Bumped before clearing, so any create job or callback from the old load sees a stale
        // generation.
        inFlightFetchGeneration = nextFetchGeneration()
        if (clear) {
            // Snapshots the current rows as carryover before clearing, so a refresh does not lose
            // richer media shown before it.
            refreshCarryoverRowsById.clear()
            ltksWithPublisher.forEach { row ->
                normalizedId(row.ltk.id)?.let { id ->
                    refreshCarryoverRowsById[id] = row
                }
            }
            ltksWithPublisher.clear()
            fetchPosts.onRefresh()
            // Cancels the old page's create-and-append job, so it cannot append into the cleared
            // list.
            createPostsJob?.cancel()
            createPostsJob = null
        }
        // When offline, the fetch flags are cleared and runWhenDone is called right away.
        if (NetworkUtilities.isOnlineOrToast()) {
            if (clear) {
                likesViewModel.fetchSavedPosts(true, runWhenDone)
            } else {
                likesViewModel.fetchSavedPosts(false, runWhenDone)
            }
        } else {
            isFetching = false
            isRefresh.value = false
            runWhenDone()
        }
    }

    /**
     * The public path pages by stored token, and a blank or null token means no more pages. The
     * own-user path asks LikesViewModel.
     */
    fun hasMoreLikesToPaginate(): Boolean {
        val peerId = publicProfileLikesUserId
        if (!peerId.isNullOrBlank()) {
            return publicSavedPostsPageToken?.isNotBlank() == true
        }
        return likesViewModel.areThereMoreSavedPosts()
    }

    private fun fetchPublicProfileSavedPosts(clear: Boolean, peerId: String, runWhenDone: () -> Unit) {
        if (isFetching) return
        isFetching = true
        val generation = nextFetchGeneration()
        inFlightFetchGeneration = generation
        // Unlike the own-user path, a clearing load takes no carryover snapshot; rows are dropped
        // and the page token reset.
        if (clear) {
            ltksWithPublisher.clear()
            fetchPosts.onRefresh()
            createPostsJob?.cancel()
            createPostsJob = null
            publicSavedPostsPageToken = null
        }
        if (!NetworkUtilities.isOnlineOrToast()) {
            isFetching = false
            isRefresh.value = false
            runWhenDone()
            return
        }
        // A clearing load always starts from the first page. Otherwise a blank token is treated as
        // none.
        val next = if (clear) null else publicSavedPostsPageToken?.takeIf { it.isNotBlank() }
        likesRepository.fetchSavedPosts(
            pageToken = next,
            lifeCycleScope = owner.lifecycleScope,
            profileUserId = peerId
        ).observe(owner) { response ->
            if (isStaleGeneration(generation)) return@observe
            if (response?.isSuccessful == true && response.data != null) {
                // An empty next value is stored as null, which makes hasMoreLikesToPaginate false.
                publicSavedPostsPageToken = response.meta?.next?.takeIf { it.isNotEmpty() }
                fetchPosts.meta.next = response.meta?.next
                val list = response.data.list
                // An empty page skips appendRowsAndMergePending, so pending merging and hydration
                // do not run for it.
                if (list.isNotEmpty()) {
                    createPostsJob?.cancel()
                    createPostsJob = mainScope.launch {
                        fetchPosts.createPostsForLikes(list, notify { })
                        appendRowsAndMergePending(generation, runWhenDone)
                    }
                } else {
                    isFetching = false
                    isRefresh.value = false
                    runWhenDone()
                }
            } else {
                isFetching = false
                isRefresh.value = false
                runWhenDone()
            }
        }
    }

    override fun followPublisher(
            publisher: Publisher,
            page: String?,
            lifeCycleScope: CoroutineScope,
            runWhenDone: (Boolean) -> Unit
    ) {
        // The page argument is not forwarded; following runs through FollowerViewModel on the
        // given scope.
        followerViewModel.followPublisher(publisher, lifeCycleScope, runWhenDone = runWhenDone)
    }

    override fun unfollowPublisher(
            publisher: Publisher,
            page: String?,
            lifeCycleScope: CoroutineScope,
            runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope, runWhenDone)
    }

    override fun getFollowLifeCycleScope(): CoroutineScope {
        return owner.lifecycleScope
    }

    /**
     * Does nothing here; loading goes through fetchData(isRefreshing, runWhenDone).
     */
    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
    }

    override fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean,
        runWhenDone: (Boolean) -> Unit,
    ) {
        // The LiveData is bound to the owner's lifecycleScope. If likeLtk returns null,
        // runWhenDone gets false right away.
        val livedata: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>> = MainThreadMediatorLiveData(owner.lifecycleScope)
        likesViewModel
                .likeLtk(ltkWithPublisher, livedata, timestamp = 0L) ?.observe(owner) {
                    // The like is tracked only on success. runWhenDone runs on every emission,
                    // with false for a null response.
                    if (it?.isSuccessful == true) {
                        EventTrackingManager.like(ltkWithPublisher, likedSource, isDoubleTap)
                    }
                    runWhenDone.invoke(it?.isSuccessful ?: false)
                } ?: runWhenDone.invoke(false)
    }

    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        // Same flow as likeLtk without event tracking. A null LiveData reports false right away.
        val livedata: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>> = MainThreadMediatorLiveData(owner.lifecycleScope)
        likesViewModel
                .unlikeLtk(ltkWithPublisher, livedata) ?.observe(owner) {
                    runWhenDone.invoke(it?.isSuccessful ?: false)
                } ?: runWhenDone.invoke(false)
    }

    private companion object {
        /**
         * Caps how many sparse rows go into one hydration request after each page.
         */
        const val HYDRATE_SPARSE_ROW_LIMIT: Int = 20
    }

}
