/*
 * Drives the watch tab: it loads a list of location/interest filters, turns the selected filter
 * into a query, and feeds the results into one SwipeVideoFeedViewModel. On creation it fetches the
 * presentation page on a background scope. If no filters come back, it falls back to a bundled
 * asset and then to a single "everywhere" filter. It then applies any stored deeplink and runs the
 * first feed load. Compose state (filters, selection, loading, error, near-you intro) is only
 * written on the main dispatcher, while network and parsing run on IO. Deeplinks can only be
 * applied once filters exist, and dispose cancels all pending work.
 */
package com.cyrorio.liketoknowit.watch

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.core.SvfActivitiesConverter
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import common.models.ResponseCode
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import models.ActivitiesResponse
import models.flows.video.flows.AllCreatorsVideosFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Root VM for the watch tab: presentation filters + [SwipeVideoFeedViewModel].
 */
class WatchTabRootVM(
    private val owner: LifecycleOwner,
) : ITabScreen, IVideoContent, ScrollToTopDelegate, KoinComponent {

    /**
     * Koin's inject() is lazy, so the repository is resolved on first use, not at construction.
     */
    internal val ltksRepository: LtksRepository by inject()
    private val watchLastPlayedVideoCache: WatchLastPlayedVideoCache by inject()
    /**
     * Holds the last-known coordinates used by the near-you filter when location permission is
     * missing.
     */
    private val applicationStorage = ApplicationStorage()

    /**
     * Owned by this VM: it is disposed in dispose() and receives every feed result through
     * applyWatchFeedInitial.
     */
    val swipeVideoFeedViewModel = SwipeVideoFeedViewModel(owner)

    override val videoContent: VideoContent
        get() = swipeVideoFeedViewModel.videoContent

    /**
     * Stays empty until loadPresentationFilters finishes, and consumePendingDeeplinkAndReload
     * treats an empty list as "not loaded yet".
     */
    val filters = mutableStateOf<List<WatchLocationFilter>>(emptyList())
    /**
     * Not range-checked against filters; every read goes through getOrNull with the everywhere
     * filter as default.
     */
    val selectedFilterIndex = mutableIntStateOf(0)
    /**
     * True from the start of reloadFeedInternal until its finally block runs.
     */
    val isLoading = mutableStateOf(false)
    /**
     * Cleared at the start of each reload, then set on a failed or empty response or on an
     * exception.
     */
    val loadError = mutableStateOf(false)
    val showNearYouIntro = mutableStateOf(false)

    /** URL of the near-you intro video for the selected filter. */
    val nearYouIntroUrl = mutableStateOf<String?>(null)

    /** Key under which the watch-tab feed data is handed to [SwipeVideoFeedViewModel]. */
    internal val dataKey = "watch-tab-" + UUID.randomUUID().toString()

    /**
     * The SupervisorJob keeps one failing child from cancelling the other coroutines; the whole
     * scope is cancelled in dispose.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile so the guard in dispose is seen across threads; it makes a second dispose call a
     * no-op.
     */
    @Volatile
    private var isDisposed = false
    /**
     * Set by applyConsumedDeeplink and read once by applyPendingDeeplinkPostIndex, which clears it
     * whether or not the post is found.
     */
    private var pendingDeeplinkPostId: String? = null
    /**
     * Only replaced when a deeplink carries non-null context, so the last value is sent with every
     * later query.
     */
    private var pendingContextJson: String? = null
    /**
     * The newest reload started through reloadFeed, cancelled before the next one is launched. The
     * initial load calls reloadFeedInternal directly, so it is not tracked here.
     */
    private var reloadJob: Job? = null

    /**
     * Fixes the feed VM's referring component to the watch tab and blanks its hashtag and profile.
     * The first filter load then starts in the background.
     */
    init {
        swipeVideoFeedViewModel.referringComponent = "watch-tab"
        swipeVideoFeedViewModel.hashTag = ""
        swipeVideoFeedViewModel.profileId = ""
        vmScope.launch { loadPresentationFilters() }
    }

    /**
     * Safe to call more than once; after the first call the feed VM is disposed and no coroutine
     * in vmScope continues.
     */
    fun dispose() {
        if (isDisposed) {
            return
        }
        isDisposed = true
        swipeVideoFeedViewModel.dispose()
        vmScope.cancel()
    }

    /** Applies a newly stored deeplink and reloads the feed if it changed anything. */
    fun consumePendingDeeplinkAndReload() {
        // Before filters load, the deeplink is left unconsumed; loadPresentationFilters applies it
        // once the list is set.
        if (filters.value.isEmpty()) {
            return
        }
        val applied = applyConsumedDeeplink()
        if (applied) {
            reloadFeed()
        }
    }

    /**
     * Reports whether anything changed. For example, params with only a blank postId and no match
     * and no context return false and trigger no reload, while any non-null contextJson alone
     * returns true.
     */
    private fun applyConsumedDeeplink(): Boolean {
        val params = WatchDeeplinkStore.consume() ?: return false
        var shouldReload = false
        params.contextJson?.let { pendingContextJson = it }
        params.postId?.takeIf { it.isNotBlank() }?.let { postId ->
            pendingDeeplinkPostId = postId
            shouldReload = true
        }
        resolveDeeplinkFilterIndex(params.location, params.interest)?.let { index ->
            selectedFilterIndex.intValue = index
            shouldReload = true
        }
        if (params.contextJson != null) {
            shouldReload = true
        }
        return shouldReload
    }

    /**
     * Tries matches in order: first both location and interest, then the location compared to
     * either field (skipping "all"), then the interest alone (skipping "all"). Last, the same two
     * lookups run again with "all" allowed. So location "all" with no interest skips the second
     * step and lands on the first filter whose location or interest is "all", such as the
     * everywhere filter.
     */
    private fun resolveDeeplinkFilterIndex(location: String?, interest: String?): Int? {
        val loc = location?.takeIf { it.isNotBlank() }
        val int = interest?.takeIf { it.isNotBlank() }
        val list = filters.value
        if (loc != null && int != null) {
            val exact = list.indexOfFirst {
                it.location.equals(loc, ignoreCase = true) && it.interest.equals(int, ignoreCase = true)
            }
            if (exact >= 0) return exact
        }
        if (loc != null && !loc.equals("all", ignoreCase = true)) {
            val y = list.indexOfFirst {
                it.location.equals(loc, ignoreCase = true) || it.interest.equals(loc, ignoreCase = true)
            }
            if (y >= 0) return y
        }
        if (int != null && !int.equals("all", ignoreCase = true)) {
            val y = list.indexOfFirst { it.interest.equals(int, ignoreCase = true) }
            if (y >= 0) return y
        }
        if (loc != null) {
            val byPartner = list.indexOfFirst {
                it.location.equals(loc, ignoreCase = true) || it.interest.equals(loc, ignoreCase = true)
            }
            if (byPartner >= 0) return byPartner
        }
        if (int != null) {
            val byInterest = list.indexOfFirst { it.interest.equals(int, ignoreCase = true) }
            if (byInterest >= 0) return byInterest
        }
        return null
    }

    /**
     * Maps the pending post id to the index of the first creator whose videos contain it. When
     * nothing matches, the feed VM's launchIndex keeps the 0 set at the start of the reload.
     */
    fun applyPendingDeeplinkPostIndex(flow: AllCreatorsVideosFlow) {
        val postId = pendingDeeplinkPostId ?: return
        pendingDeeplinkPostId = null
        val creators = flow.creators.value
        if (creators.isEmpty()) {
            return
        }
        val targetIndex = creators.indexOfFirst { creator ->
            creator.videos.value.any { it.post.id == postId }
        }
        if (targetIndex >= 0) {
            swipeVideoFeedViewModel.launchIndex = targetIndex.coerceIn(0, creators.lastIndex)
        }
    }

    /**
     * Exceptions and an empty parse both end in the same chain: asset filters, else one everywhere
     * filter. Setting filters and applying the deeplink happen together on the main dispatcher so
     * the index resolves against the new list.
     */
    private suspend fun loadPresentationFilters() {
        try {
            val page = withContext(Dispatchers.IO) { loadPresentationFiltersPage() }
            val parsed = WatchPresentationParser.extractFilters(page)
                .ifEmpty { fallbackFiltersFromAsset().ifEmpty { listOf(defaultEverywhereFilter()) } }
            withContext(Dispatchers.Main.immediate) {
                filters.value = parsed
                applyConsumedDeeplink()
            }
            reloadFeedInternal()
        } catch (e: Exception) {
            Timber.e(e, "WatchTabRootVM.loadPresentationFilters")
            val fallback = fallbackFiltersFromAsset().ifEmpty { listOf(defaultEverywhereFilter()) }
            withContext(Dispatchers.Main.immediate) {
                filters.value = fallback
                applyConsumedDeeplink()
            }
            reloadFeedInternal()
        }
    }

    /**
     * Cancelling the previous job first lets a newer filter or deeplink request replace an older
     * one that is still in flight.
     */
    fun reloadFeed(fromFilterTabTap: Boolean = false) {
        reloadJob?.cancel()
        reloadJob = vmScope.launch {
            reloadFeedInternal(fromFilterTabTap)
        }
    }

    /**
     * Runs in stages: it resets UI state, picks the filter, resolves coordinates for near-you
     * filters, builds and publishes the query, and then applies either an offline, online or empty
     * flow to the feed VM.
     */
    private suspend fun reloadFeedInternal(fromFilterTabTap: Boolean = false) {
        val tabLabel = withContext(Dispatchers.Main.immediate) {
            isLoading.value = true
            loadError.value = false
            // Reset before loading so a new feed starts at the first creator unless a pending
            // deeplink post sets another index.
            swipeVideoFeedViewModel.launchIndex = 0
            filters.value.getOrNull(selectedFilterIndex.intValue)
                ?.let { it.watchFilterTabLabelForLog() }
                ?: defaultEverywhereFilter().let { it.watchFilterTabLabelForLog() }
        }

        try {
            // An out-of-range or not-yet-loaded selection falls back to the everywhere filter
            // rather than failing.
            val filter = withContext(Dispatchers.Main.immediate) {
                filters.value.getOrNull(selectedFilterIndex.intValue) ?: defaultEverywhereFilter()
            }

            var lat: Double? = null
            var lng: Double? = null
            withContext(Dispatchers.Main.immediate) {
                nearYouIntroUrl.value = filter.videoUrl
                // A filter counts as near-you if its location is "nearyou" or its name contains
                // "near" in any case, so a name like "Nearby" also qualifies.
                val isNearYou = filter.location.equals("nearyou", ignoreCase = true) ||
                    filter.name.contains("near", ignoreCase = true)
                val activity = RsApplication.appBase.homeActivity
                    ?: RsApplication.appBase.latestActivity
                // With permission, a fresh location is saved for later use and the intro is
                // hidden. Without it, stored coordinates are used and the intro shows only when
                // the filter has a video URL.
                if (isNearYou && activity != null) {
                    if (WatchLocationHelper.hasLocationPermission(activity)) {
                        // Refresh coordinates once permission is granted.
                        WatchLocationHelper.lastKnownLocation(activity)?.let { (a, b) ->
                            lat = a
                            lng = b
                            WatchLocationHelper.saveLastKnown(applicationStorage, a, b)
                        }
                        showNearYouIntro.value = false
                    } else {
                        WatchLocationHelper.loadLastKnown(applicationStorage)?.let { (a, b) ->
                            lat = a
                            lng = b
                        }
                        showNearYouIntro.value = !filter.videoUrl.isNullOrBlank()
                    }
                } else {
                    showNearYouIntro.value = false
                }
            }

            WatchFeedEngagement.clear()
            // Blank interest or location become "all". seenPostIds is built as a mutable list so
            // it can be refilled in place after the response.
            val query = WatchFeedQuery(
                interest = filter.interest.ifBlank { "all" },
                geo = filter.location.ifBlank { "all" },
                latitude = lat,
                longitude = lng,
                seenPostIds = WatchFeedEngagement.snapshot().toMutableList(),
                allowNonVideo = shouldAllowNonVideoForWatchFeed(filter.interest.ifBlank { "all" }),
                contextJson = pendingContextJson,
            )

            // The feed VM receives the query before the request is made.
            withContext(Dispatchers.Main.immediate) {
                swipeVideoFeedViewModel.watchFeedQuery = query
            }

            EventTrackingManager.logWatchTabFilterReload(
                interest = query.interest,
                geo = query.geo,
            )

            if (!NetworkUtilities.isOnline()) {
                // When offline, the cached flow is shown, or an empty flow if no cache exists,
                // with an empty next value.
                val flow = watchLastPlayedVideoCache.buildOfflineAllCreatorsFlow() ?: AllCreatorsVideosFlow()
                withContext(Dispatchers.Main.immediate) {
                    applyPendingDeeplinkPostIndex(flow)
                    swipeVideoFeedViewModel.applyWatchFeedInitial(
                        flow = flow,
                        next = "",
                        dataKey = dataKey,
                    )
                }
            } else {
                val responseData = withContext(Dispatchers.IO) {
                    reloadFeedResponse(query)
                }

                val body: ActivitiesResponse? = responseData.data
                // A flow is built only when the response code is Ok and the body is non-null;
                // anything else takes the failure branch.
                val flowOrNull = if (responseData.responseCode == ResponseCode.Ok && body != null) {
                    SvfActivitiesConverter.convert(responseData, false)
                } else {
                    null
                }

                if (flowOrNull != null && body != null) {
                    val loadedIds = body.posts?.mapNotNull { it.id } ?: emptyList()
                    WatchFeedEngagement.registerLoaded(loadedIds)
                    PostEngagementTracker.registerLoadedPosts(loadedIds)
                    (query.seenPostIds as MutableList<String>).clear()
                    (query.seenPostIds as MutableList<String>).addAll(WatchFeedEngagement.snapshot())
                    // A missing meta or next becomes an empty string.
                    val next = body.meta?.next ?: ""
                    withContext(Dispatchers.Main.immediate) {
                        applyPendingDeeplinkPostIndex(flowOrNull)
                        swipeVideoFeedViewModel.applyWatchFeedInitial(
                            flow = flowOrNull,
                            next = next,
                            dataKey = dataKey,
                        )
                    }
                } else {
                    Timber.w("WatchTabRootVM: API request failed or empty response")
                    // An empty flow is still applied so the feed drops old results. Passing it
                    // through applyPendingDeeplinkPostIndex also clears any pending post id.
                    withContext(Dispatchers.Main.immediate) {
                        loadError.value = true
                        val flow = AllCreatorsVideosFlow()
                        applyPendingDeeplinkPostIndex(flow)
                        swipeVideoFeedViewModel.applyWatchFeedInitial(
                            flow = flow,
                            next = "",
                            dataKey = dataKey,
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Only loadError is set here; isLoading is reset by the finally block on every path.
            Timber.e(e, "WatchTabRootVM.reloadFeedInternal")
            withContext(Dispatchers.Main.immediate) {
                loadError.value = true
            }
        } finally {
            withContext(Dispatchers.Main.immediate) {
                isLoading.value = false
            }
        }
    }

    /**
     * Tapping the tab that is already selected scrolls the feed to its first item instead of
     * reloading. A new tab hides the intro until the reload decides again.
     */
    fun onFilterSelected(index: Int) {
        if (index == selectedFilterIndex.intValue) {
            swipeVideoFeedViewModel.requestScrollToFirst()
            return
        }
        selectedFilterIndex.intValue = index
        val filter = filters.value.getOrNull(index)
        showNearYouIntro.value = false
        reloadFeed(fromFilterTabTap = true)
    }

    /** Dismisses the near-you intro. */
    fun dismissNearYouIntro() {
        showNearYouIntro.value = false
    }

    /**
     * Returns to the first filter and reloads.
     */
    override fun reset() {
        selectedFilterIndex.intValue = 0
        reloadFeed()
    }

    override fun onTabSelected() {
    }

    /**
     * runWhenDone is called right after the reload is launched, not when it finishes.
     */
    override fun scrollToTop(runWhenDone: () -> Unit) {
        reloadFeed()
        runWhenDone()
    }

    /**
     * Reads modules[0].options from the bundled JSON. It returns an empty list when no activity is
     * available, when that path is missing, or when reading or parsing throws.
     */
    private fun fallbackFiltersFromAsset(): List<WatchLocationFilter> {
        val ctx = RsApplication.appBase.homeActivity ?: RsApplication.appBase.latestActivity ?: return emptyList()
        return try {
            val json = ctx.assets.open(WATCH_FALLBACK_FILTERS_ASSET).bufferedReader().use { it.readText() }
            val options = Json.parseToJsonElement(json)
                .jsonObject["modules"]
                ?.jsonArray
                ?.firstOrNull()
                ?.jsonObject
                ?.get("options")
                as? JsonObject
                ?: return emptyList()
            WatchPresentationParser.parseFiltersFromOptionsJson(options)
        } catch (e: Exception) {
            Timber.w(e, "WatchTabRootVM: failed to read $WATCH_FALLBACK_FILTERS_ASSET")
            emptyList()
        }
    }

    private fun defaultEverywhereFilter(): WatchLocationFilter {
        val ctx = RsApplication.appBase.homeActivity ?: RsApplication.appBase.latestActivity
        // Falls back to the literal "Everywhere" when no activity is available to resolve the
        // string resource.
        val label = ctx?.getString(R.string.watch_filter_everywhere) ?: "Everywhere"
        return WatchLocationFilter(name = label, interest = "all", location = "all")
    }

    companion object {
        const val TRACKING_NAME = "full-bleed-video"
        private const val WATCH_FALLBACK_FILTERS_ASSET = "watch/fallbackWatchFilters.json"
    }
}
