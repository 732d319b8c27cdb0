package com.cyrorio.liketoknowit.compose.curate

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivitiesFetcher
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import common.Repo
import common.models.ResponseCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.interests.Interest

import org.json.JSONArray
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// Feed data for a single interest.
//
// The CURATE control reflects whether the interest is a followed curate
// interest and follows/dismisses it against the backend
// (repo.selectDynamicInterestsForCurate / dismissDynamicInterestsForCurate),
// broadcasting each change via CurateChangeBus.
class SingleInterestFeedVM(
    val interestId: String,
    val interestName: String,
    val entryPostId: String? = null,
    val recommendingCreatorId: String? = null,
    private val owner: LifecycleOwner,
) : KoinComponent, LikeLtkDelegate {

    internal val repo: Repo by inject()
    private val likesViewModel: LikesViewModel by inject()

    // Source of the persisted curated interest ids read by
    // readPersistedCuratedInterestIds().
    private val homePrefs: SharedPreferences =
        RsApplication.appContext.getSharedPreferences("ltk_home_prefs", 0)

    /**
     * Configured in apply so singleInterestMode and interestId are set before any fetchData call
     * uses them.
     */
    val fetcher = ActivitiesFetcher(owner).apply {
        showForYou = true
        singleInterestMode = true
        this.interestId = interestId
    }
    val gridState = LazyGridState()

    /** Follow, like and refresh calls of the grid items, handed on to this screen. */
    val delegate = FollowingViewModel(this, owner)

    val isInitialLoading = mutableStateOf(true)

    // True when this interest is a followed curate interest. Seeded by
    // loadCuratedStatus(), flipped by toggleCurated() and kept in sync with
    // CurateChangeBus changes.
    val isCurated = mutableStateOf(false)
    val hasLoadedCuratedStatus = mutableStateOf(false)

    private var startedInitialLoad = false
    private var observingCurateChanges = false

    // One-shot messages emitted when the interest is added to curate.
    private val _toasts = MutableSharedFlow<SingleInterestToast>(extraBufferCapacity = 4)
    val toasts: SharedFlow<SingleInterestToast> = _toasts.asSharedFlow()

    // Cache of the full curated interest list, used to seed CurateYourLTK.
    // Filled in loadCuratedStatus()/openCurateInterests(), updated
    // optimistically in toggleCurated and from CurateChangeBus changes.
    private var curatedInterests: List<Interest> = emptyList()

    private val curateInterest: Interest
        get() = Interest(interestId, interestName)

    fun loadInitialIfNeeded() {
        // Guard so recomposition or re-entry triggers the first fetch, status load and bus
        // subscription only once.
        if (startedInitialLoad) return
        startedInitialLoad = true
        fetcher.fetchData { isInitialLoading.value = false }
        loadCuratedStatus()
        observeCurateChanges()
    }

    fun loadNextPage() {
        // Skips while a page is in flight or the fetcher reports no more pages, so
        // scroll-triggered calls cannot duplicate requests.
        if (fetcher.isFetching.value || fetcher.fetchPosts.isDone()) return
        fetcher.fetchData {}
    }

    // CURATE toggle: optimistically flips isCurated, updates the cache,
    // broadcasts via CurateChangeBus and fires follow/dismiss against the
    // backend. Adding also emits a toast.
    fun toggleCurated() {
        val nextOn = !isCurated.value
        // Flipped before the backend call; if follow/dismiss fails (false or throws), revertCurated
        // rolls the UI, cache and broadcast back.
        isCurated.value = nextOn
        val interest = curateInterest
        if (nextOn) {
            // Seed the cache right away so a CurateYourLTK opened before the
            // backend call lands already has this interest.
            curatedInterests = listOf(interest) + curatedInterests.filter { it.id != interest.id }
            CurateChangeBus.post(CurateChange(CurateChange.Kind.ADDED, listOf(interest)))
            owner.lifecycleScope.launch {
                val stored = runCatching { repo.selectDynamicInterestsForCurate(listOf(interestId)) }
                    .getOrElse { if (it is CancellationException) throw it else false }
                if (!stored) revertCurated(interest, added = true)
            }
            // tryEmit drops the toast without suspending when the four-slot buffer is full and
            // collectors are slow.
            _toasts.tryEmit(SingleInterestToast.Added(interestName))
        } else {
            curatedInterests = curatedInterests.filter { it.id != interest.id }
            CurateChangeBus.post(CurateChange(CurateChange.Kind.REMOVED, listOf(interest)))
            owner.lifecycleScope.launch {
                val stored = runCatching { repo.dismissDynamicInterestsForCurate(listOf(interestId)) }
                    .getOrElse { if (it is CancellationException) throw it else false }
                if (!stored) revertCurated(interest, added = false)
            }
        }
    }

    // Undoes an optimistic toggle whose backend call failed, unless the user has toggled again since.
    private fun revertCurated(interest: Interest, added: Boolean) {
        if (isCurated.value != added) return
        isCurated.value = !added
        val others = curatedInterests.filter { it.id != interest.id }
        curatedInterests = if (added) others else listOf(interest) + others
        val kind = if (added) CurateChange.Kind.REMOVED else CurateChange.Kind.ADDED
        CurateChangeBus.post(CurateChange(kind, listOf(interest)))
    }

    // CURATE YOUR LTK tile tap: resolves the current curated selection
    // (falling back to the cached/current interest), makes sure the current
    // interest is included when curated, refreshes missing translations and
    // navigates to Screen.CurateYourLTK with that list.
    fun openCurateInterests() {
        owner.lifecycleScope.launch {
            // Fallback seed when the fetch fails or comes back empty.
            val seed = curatedInterests.ifEmpty {
                if (isCurated.value) listOf(curateInterest) else emptyList()
            }
            val resolved = try {
                fetchCurateSelectedInterests()
            } catch (e: CancellationException) {
                // Rethrown so lifecycle cancellation still stops the coroutine instead of being
                // treated as a failed fetch and navigating anyway.
                throw e
            } catch (e: Exception) {
                seed
            }
            // A successful but empty fetch is treated like a failure and falls back to the seed.
            val startingInterests = resolved.ifEmpty { seed }
            // Guards against the backend lagging behind a just-made follow: the current interest
            // is put first when curated but absent from the result.
            val seededInterests = if (isCurated.value && startingInterests.none { it.id == interestId }) {
                listOf(curateInterest) + startingInterests
            } else {
                startingInterests
            }
            curatedInterests = seededInterests
            // Refresh runs only when some title is blank, so a fully translated list navigates
            // without a network call.
            if (seededInterests.any { InterestTranslationStore.displayTitle(it).isBlank() }) {
                try {
                    withContext(Dispatchers.IO) {
                        InterestTranslationStore.refresh(seededInterests.map { it.id })
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Translations are best-effort; navigate anyway.
                }
            }
            Backstack.navigateTo(Screen.CurateYourLTK(interests = seededInterests))
        }
    }

    // Seeds the CURATE button: from repo.findFollowingDynamicInterestIds when
    // it answers Ok, otherwise from whether the fetched curated selection
    // contains this interest. Best-effort; never blocks the feed.
    private fun loadCuratedStatus() {
        owner.lifecycleScope.launch {
            var hasAuthoritativeStatus = false
            try {
                val response = repo.findFollowingDynamicInterestIds(listOf(interestId))
                if (response.responseCode == ResponseCode.Ok) {
                    val ids = response.data ?: emptyList()
                    isCurated.value = ids.contains(interestId)
                    hasLoadedCuratedStatus.value = true
                    hasAuthoritativeStatus = true
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Falls back to the curated selection fetched below.
            }
            // Prefetch the full selected set so a later CurateYourLTK open can
            // seed without an extra round-trip.
            try {
                // Replaces the cache wholesale with the fetched list, so an optimistic
                // toggleCurated entry made before this returns is dropped if the backend result
                // does not include it yet.
                curatedInterests = fetchCurateSelectedInterests()
                // An Ok answer from findFollowingDynamicInterestIds wins over the selection lists;
                // only without one is isCurated derived from curatedInterests.
                if (!hasAuthoritativeStatus) {
                    isCurated.value = curatedInterests.any { it.id == interestId }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Best-effort; the cache stays as it was.
            } finally {
                // Set in finally so the button leaves its loading state even when both lookups
                // fail; it then shows whatever isCurated already holds.
                hasLoadedCuratedStatus.value = true
            }
        }
    }

    // Fetches the curate and home-feed interest sets concurrently. Persisted
    // ids, when present, are resolved against both sets (unknown ids become
    // stubs named by their translation); otherwise home-feed's selected
    // interests, then curate's selected interests, are used.
    private suspend fun fetchCurateSelectedInterests(): List<Interest> = coroutineScope {
        // Both requests start before either is awaited so they run concurrently; a failure in one
        // cancels the other and propagates out of coroutineScope.
        val curateDeferred = async { repo.fetchCurateRecommendedInterests().data }
        val homeDeferred = async { repo.fetchOnboardingRecommendedInterests("home-feed").data }
        val curateData = curateDeferred.await()
        val homeData = homeDeferred.await()
        val curateSelected = curateData?.selectedInterests ?: emptyList()
        val curateRecommended = curateData?.recommendedInterests ?: emptyList()
        val homeSelected = homeData?.selectedInterests ?: emptyList()
        val homeRecommended = homeData?.recommendedInterests ?: emptyList()

        val persistedIds = readPersistedCuratedInterestIds()
        // associateBy keeps the last entry per id, so for duplicates curate data overrides
        // home-feed data, and recommended overrides selected within each source.
        val byId = (homeSelected + homeRecommended + curateSelected + curateRecommended)
            .associateBy { it.id }
        when {
            // Persisted ids take priority and keep their stored order; an id found in none of the
            // four fetched sets becomes a stub whose name is its translation or an empty string.
            persistedIds.isNotEmpty() ->
                persistedIds.map { id -> byId[id] ?: Interest(id, InterestTranslationStore.translation(id).orEmpty()) }
            homeSelected.isNotEmpty() -> homeSelected
            curateSelected.isNotEmpty() -> curateSelected
            else -> emptyList()
        }
    }

    // Trimmed, non-blank, de-duplicated ids stored at "home.curatedInterestIds",
    // read as a JSON array or, if that fails to parse, as a comma-separated list.
    private fun readPersistedCuratedInterestIds(): List<String> {
        val raw = homePrefs.getString("home.curatedInterestIds", null) ?: return emptyList()
        // A value that is not a JSON array makes JSONArray throw, which routes to the comma-split
        // fallback; e.g. " a, b,,a" yields ["a", "b"].
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (i in 0 until array.length()) {
                    array.optString(i)?.trim().orEmpty().takeIf { it.isNotBlank() }?.let(::add)
                }
            }.distinct()
        }.getOrElse {
            raw.split(',').map { it.trim() }.filter { it.isNotBlank() }.distinct()
        }
    }

    // Keeps curatedInterests and isCurated in sync with curate changes made
    // anywhere in the app.
    private fun observeCurateChanges() {
        // Guard so repeated calls do not start a second collector, which would apply each change
        // twice.
        if (observingCurateChanges) return
        observingCurateChanges = true
        owner.lifecycleScope.launch {
            // ADDED merges by id: an id already cached keeps its position but takes the incoming
            // Interest; new ids are appended.
            CurateChangeBus.changes.collect { change ->
                curatedInterests = when (change.kind) {
                    CurateChange.Kind.ADDED -> (
                        curatedInterests.associateBy { it.id } +
                            change.interests.associateBy { it.id }
                        ).values.toList()
                    CurateChange.Kind.REMOVED -> {
                        val removed = change.interests.map { it.id }.toHashSet()
                        curatedInterests.filter { it.id !in removed }
                    }
                }
                // Recomputed after every change, so this screen's own posts via toggleCurated echo
                // back here and agree with the optimistic value.
                isCurated.value = curatedInterests.any { it.id == interestId }
            }
        }
    }

    // LikeLtkDelegate — a thin pass-through to the app-wide LikesViewModel.
    // runWhenDone receives whether the server call succeeded, or false when
    // no request was started.
    override fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean,
        runWhenDone: (Boolean) -> Unit,
    ) {
        val cb = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(owner.lifecycleScope)
        val liveData = likesViewModel.likeLtk(ltkWithPublisher, cb, timestamp = System.currentTimeMillis())
        if (liveData != null) {
            // A null response counts as failure; the callback may run once per emission while the
            // owner is active.
            liveData.observe(owner) { runWhenDone((it?.isSuccessful) == true) }
        } else {
            // No request was started, so the caller is told false right away.
            runWhenDone(false)
        }
    }

    override fun unlikeLtk(
        ltkWithPublisher: LtkWithPublisher,
        runWhenDone: (Boolean) -> Unit,
    ) {
        val cb = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(owner.lifecycleScope)
        val liveData = likesViewModel.unlikeLtk(ltkWithPublisher, cb)
        if (liveData != null) {
            liveData.observe(owner) { runWhenDone((it?.isSuccessful) == true) }
        } else {
            runWhenDone(false)
        }
    }
}
