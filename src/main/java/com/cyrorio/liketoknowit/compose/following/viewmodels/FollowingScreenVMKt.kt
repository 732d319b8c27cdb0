package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import kotlinx.coroutines.delay

internal const val SPINNER_HARD_CAP_MS = 30_000L
internal const val SPINNER_DATA_ARRIVED_GRACE_MS = 10_000L
internal const val SPINNER_POLL_INTERVAL_MS = 100L

internal const val TTL_FRESH_MS = 2 * 60_000L   // 2 min
internal const val TTL_STALE_MS = 5 * 60_000L   // 5 min
private const val CROSS_TAB_DEDUP_WINDOW = 0
private const val MAX_CACHED_TAB_SEGMENTS = 4
private const val PREF_SELECTED_SEGMENT_ID = "home.selectedSegmentId"
private const val FOR_YOU_EMPTY_STATE_GRACE_MS = 15_000L
private const val HOME_INTEREST_EMPTY_RETRY_BASE_DELAY_MS = 1_500L
private const val MAX_HOME_INTEREST_EMPTY_RETRIES = 2
private const val ANDROID_1334_LAUNCH_LOG_ID_LIMIT = 4
private const val ANDROID_1334_LAUNCH_LOG_ID_CHAR_LIMIT = 16
private const val ANDROID_1340_PREFETCH_RETRY_DELAY_MS = 2_000L
private const val ANDROID_1340_PREFETCH_RETRY_MAX = 3
private const val HOME_INTEREST_REFRESH_MIN_INTERVAL_MS = 15_000L
private const val HOME_INTEREST_STALE_REFRESH_MS = 45 * 60 * 1_000L
private const val INTEREST_TRANSLATION_RECOVERY_MIN_INTERVAL_MS = 10_000L
private const val PREF_CURATED_INTEREST_IDS = "home.curatedInterestIds"
private const val VVF_RETURN_RESUME_SUPPRESS_WINDOW_MS = 4_000L

/**
 * Index of the segment matching [targetId] by id, by `interest:`-keyed id or by interest id;
 * -1 when the target is blank or not found.
 */
internal fun findSegmentIndexForTargetId(
    segments: List<HomeFeedSegment>,
    targetId: String?,
): Int {
    // Surrounding whitespace is trimmed, and a target that is null or blank after trimming matches
    // nothing.
    val normalizedTarget = targetId?.trim()?.takeIf { it.isNotEmpty() } ?: return -1
    val keyedTarget = "interest:$normalizedTarget"
    // Both forms of the target are matched, so "interest:abc" and "abc" find the same segment by
    // keyed id or by interest id.
    val bareTarget = normalizedTarget.removePrefix("interest:")
    return segments.indexOfFirst { segment ->
        segment.id == normalizedTarget || segment.id == keyedTarget ||
            (segment as? HomeFeedSegment.Interest)?.interestId == bareTarget
    }
}

/** Index of the Following tab, falling back to Recommended (or 0 when neither is present). */
internal fun followingSegmentIndex(
    segments: List<HomeFeedSegment>,
): Int {
    // The Recommended index is coerced to 0, so the result is 0 when neither tab is present, even
    // for an empty list.
    val recommendedIndex = segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
    return segments.indexOf(HomeFeedSegment.Following).takeIf { it >= 0 } ?: recommendedIndex
}

/**
 * Picks the segment id to keep selected after the interest row is rebuilt. The live id is kept
 * while it is still available; otherwise the persisted id is used if available, then
 * Recommended, then Following, and finally the live id.
 */
internal fun resolveInterestRowRebuildTargetId(
    liveSegmentId: String,
    persistedSegmentId: String?,
    availableSegmentIds: Set<String>,
): String {
    if (liveSegmentId in availableSegmentIds) return liveSegmentId
    // A persisted id that is blank after trimming counts as absent.
    val persisted = persistedSegmentId?.trim()?.takeIf { it.isNotEmpty() }
    return when {
        persisted != null && persisted in availableSegmentIds -> persisted
        HomeFeedSegment.Recommended.id in availableSegmentIds -> HomeFeedSegment.Recommended.id
        HomeFeedSegment.Following.id in availableSegmentIds -> HomeFeedSegment.Following.id
        else -> liveSegmentId
    }
}

/**
 * After an interest row rebuild, only the pager index needs remapping when the restored
 * segment is the same logical segment as before.
 */
internal fun shouldRemapIndexOnlyAfterInterestRowRebuild(
    previousLogicalSegmentId: String,
    restoredSegmentId: String,
): Boolean = previousLogicalSegmentId == restoredSegmentId

/**
 * Initial pager segment for Home. Without interest-led discovery the Following tab is used.
 * When For You replaces Following, Recommended is used. Otherwise the persisted segment is
 * restored if present; a missing persisted segment other than Following falls back to
 * Recommended.
 */
internal fun resolveInitialSegmentIndex(
    segments: List<HomeFeedSegment>,
    interestLedDiscoveryEnabled: Boolean,
    showForYouInsteadOfFollowing: Boolean,
    persistedSegmentId: String? = null,
): Int {
    if (!interestLedDiscoveryEnabled) {
        return followingSegmentIndex(segments)
    }
    if (showForYouInsteadOfFollowing) {
        // Recommended takes priority here, and any persisted segment is ignored.
        return segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
    }
    val persistedTabId = persistedSegmentId?.trim()?.takeIf { it.isNotEmpty() }
    if (persistedTabId != null) {
        // The persisted id is matched only on the exact segment id, without the interest-prefix
        // handling of findSegmentIndexForTargetId.
        val persistedTabIndex = segments.indexOfFirst { it.id == persistedTabId }
        if (persistedTabIndex >= 0) return persistedTabIndex
        // A persisted segment that is not in the row and is not Following falls back to Recommended.
        if (persistedTabId != HomeFeedSegment.Following.id) {
            return segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
        }
    }
    return followingSegmentIndex(segments)
}

/**
 * Empty-state fallback: move to Following only when neither Following nor For You is selected
 * and a distinct Following tab exists.
 */
internal fun shouldFallBackToFollowingWhenEmpty(
    isFollowingSegmentSelected: Boolean,
    followingSegmentIndex: Int,
    selectedSegmentIndex: Int,
    isForYouSegmentSelected: Boolean = false,
): Boolean =
    !isFollowingSegmentSelected &&
        !isForYouSegmentSelected &&
        followingSegmentIndex >= 0 &&
        followingSegmentIndex != selectedSegmentIndex

/**
 * A pending fetch-activities request is drained unless For You is showing already-rendered
 * content from a completed For You fetch for the same interest.
 */
internal fun shouldDrainPendingFetchActivities(
    pendingFetchActivities: Boolean,
    showForYou: Boolean,
    hasRenderedFeedContent: Boolean,
    completedFetchWasForYou: Boolean,
    completedInterestId: String? = null,
    currentInterestId: String? = null,
): Boolean =
    pendingFetchActivities &&
        (!showForYou || !hasRenderedFeedContent || (!completedFetchWasForYou) || completedInterestId != currentInterestId)

/**
 * A result is current only when its For You mode matches the current mode; the interest id matters
 * only while For You is shown.
 */
internal fun isFetchActivitiesResultCurrent(
    completedFetchWasForYou: Boolean,
    showForYou: Boolean,
    completedInterestId: String? = null,
    currentInterestId: String? = null,
): Boolean =
    completedFetchWasForYou == showForYou &&
        (!showForYou || completedInterestId == currentInterestId)

/** Two segment rows are the same when their ids match in order. */
internal fun isSameSegmentRow(
    current: List<HomeFeedSegment>,
    fresh: List<HomeFeedSegment>,
): Boolean = current.map { it.id } == fresh.map { it.id }

/** Only the Following tab hydrates from its cache. */
internal fun segmentAllowsCachedHydration(segment: HomeFeedSegment): Boolean = segment == HomeFeedSegment.Following

/** Recommended and interest tabs may fall back to the cache on an empty response. */
internal fun segmentAllowsEmptyResponseCacheFallback(segment: HomeFeedSegment): Boolean =
    segment == HomeFeedSegment.Recommended || segment is HomeFeedSegment.Interest

/**
 * Stale-while-revalidate matrix. A fresh cache on any tab is restored silently. On Following,
 * a stale cache is restored with a background refetch and an expired one is fully refetched;
 * other tabs restore with a background refetch.
 */
internal fun resolveTabSwitchAction(
    segment: HomeFeedSegment,
    hasCached: Boolean,
    cacheAgeMs: Long,
): TabSwitchAction = when {
    // Having no cache always means a full refetch, whatever the segment.
    !hasCached -> TabSwitchAction.FULL_REFETCH
    cacheAgeMs < TTL_FRESH_MS -> TabSwitchAction.SILENT_RESTORE
    // Only Following distinguishes stale from expired. With a 2 min fresh TTL and a 5 min stale
    // TTL, a cache aged 3 min restores with a background refetch, while one aged 6 min is
    // refetched in full.
    segmentAllowsCachedHydration(segment) && cacheAgeMs < TTL_STALE_MS ->
        TabSwitchAction.RESTORE_AND_BACKGROUND_REFETCH
    // Following caches aged at or past TTL_STALE_MS are not shown.
    segmentAllowsCachedHydration(segment) -> TabSwitchAction.FULL_REFETCH
    else -> TabSwitchAction.RESTORE_AND_BACKGROUND_REFETCH
}

/**
 * Spinner timeout driver. Polls [isSpinnerVisible] every [pollIntervalMs]; once
 * [anySourceHasData] reports data the grace clock starts, and on expiry [clearSpinner] fires.
 * [hardCapMs] force-clears the spinner when no data ever arrives. Returns as soon as the
 * spinner clears (by any path).
 */
internal suspend fun runSpinnerTimeoutLoop(
    graceMs: Long,
    hardCapMs: Long,
    pollIntervalMs: Long,
    isSpinnerVisible: () -> Boolean,
    anySourceHasData: () -> Boolean,
    clearSpinner: (SpinnerClearReason) -> Unit,
) {
    val startNs = System.nanoTime()
    var firstDataObservedAtMs: Long? = null
    while (true) {
        // Monotonic nanoTime is used so wall-clock changes cannot shorten or stretch the timeouts.
        val elapsed = (System.nanoTime() - startNs) / 1_000_000L
        // Visibility is checked before any clear reason, so clearSpinner never fires once the
        // spinner is already gone.
        if (!isSpinnerVisible()) return
        // Only the first sighting of data is recorded, so later data never pushes the grace
        // deadline back.
        if (firstDataObservedAtMs == null && anySourceHasData()) {
            firstDataObservedAtMs = elapsed
        }
        when {
            // Case 1: no data ever arrived; hard cap force-clears.
            elapsed >= hardCapMs && firstDataObservedAtMs == null -> {
                clearSpinner(SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA)
                return
            }
            // Case 2: data DID arrive but spinner still visible past effective deadline → extended clear.
            firstDataObservedAtMs != null && firstDataObservedAtMs > graceMs -> {
                val effectiveDeadline = firstDataObservedAtMs + graceMs
                // Data first seen at 25s with a 10s grace gives a deadline of 35s, which the 30s
                // cap pulls down to 30s.
                if (elapsed >= minOf(effectiveDeadline, hardCapMs)) {
                    clearSpinner(SpinnerClearReason.FORCE_CLEAR_EXTENDED)
                    return
                }
            }
            // Case 3: normal grace-expiry clear.
            firstDataObservedAtMs != null && firstDataObservedAtMs <= graceMs && elapsed >= graceMs -> {
                clearSpinner(SpinnerClearReason.FORCE_CLEAR_10S)
                return
            }
        }
        // Checks happen only between polls, so a clear can fire up to one poll interval after its
        // deadline.
        delay(pollIntervalMs)
    }
}

/** Cached tab segments to drop so only [maxSegments] survive (least recently fetched first, spares [protectSegmentId]). */
internal fun tabCacheSegmentsToEvict(
    cachedSegmentIds: Set<String>,
    lastFetchBySegmentId: Map<String, Long>,
    maxSegments: Int,
    protectSegmentId: String,
): List<String> {
    if (cachedSegmentIds.size <= maxSegments) return emptyList()
    // The count to drop is taken from the full set, but the protected id is filtered out
    // afterwards. If it is among the cached ids, the evicted list can be one short of the excess.
    val excess = cachedSegmentIds.size - maxSegments
    return cachedSegmentIds
        .filter { it != protectSegmentId }
        .sortedBy { lastFetchBySegmentId[it] ?: 0L }
        .take(excess)
}

/**
 * Home interest refresh policy: requires the feature flag, a completed initial load, no refresh
 * in flight and [minIntervalMs] since the last attempt. Missing interest chips always refresh;
 * otherwise the last successful fetch must be stale and there must be new engagement.
 */
internal fun shouldAttemptHomeInterestRefresh(
    featureFlagEnabled: Boolean,
    didInitialLoadRun: Boolean,
    hasNoDynamicInterestChips: Boolean,
    isRefreshInFlight: Boolean,
    nowElapsedRealtimeMs: Long,
    lastAttemptElapsedRealtimeMs: Long,
    minIntervalMs: Long,
    lastSuccessfulFetchElapsedRealtimeMs: Long = 0L,
    staleThresholdMs: Long = Long.MAX_VALUE,
    hasNewEngagementSinceLastCheck: Boolean = false,
): Boolean {
    if (!featureFlagEnabled || !didInitialLoadRun || isRefreshInFlight) return false
    // Elapsed-realtime stamps are compared by subtraction. With a last attempt of 0, any current
    // time of at least minIntervalMs passes.
    if (nowElapsedRealtimeMs - lastAttemptElapsedRealtimeMs < minIntervalMs) return false
    // Missing chips skip both the staleness check and the engagement check.
    if (hasNoDynamicInterestChips) return true
    // With the default threshold of Long.MAX_VALUE, a refresh is never stale here unless chips are
    // missing.
    if (nowElapsedRealtimeMs - lastSuccessfulFetchElapsedRealtimeMs < staleThresholdMs) return false
    return hasNewEngagementSinceLastCheck
}

/**
 * First-view correction applies only with interest-led discovery, on the first Home view of the
 * launch, with Following selected and no pending content deep link.
 */
internal fun shouldAttemptFirstEverHomeViewCorrection(
    interestLedDiscoveryEnabled: Boolean,
    isFirstHomeFeedViewThisLaunch: Boolean,
    isFollowingSegmentSelected: Boolean,
    hasPendingContentDeeplink: Boolean,
): Boolean =
    interestLedDiscoveryEnabled &&
        isFirstHomeFeedViewThisLaunch &&
        isFollowingSegmentSelected &&
        !hasPendingContentDeeplink

/**
 * After an interest row remap, a tab that was never fetched pulls its data directly, unless it
 * already has rendered content or a fetch is already running.
 */
internal fun shouldFetchActivitiesAfterInterestRowRemap(
    tabNeverFetched: Boolean,
    isFetchingActivities: Boolean,
    hasRenderedFeedContent: Boolean,
    isFetcherFetching: Boolean,
): Boolean =
    tabNeverFetched &&
        !isFetchingActivities &&
        !hasRenderedFeedContent &&
        !isFetcherFetching

/**
 * Recommended carousels are fetched only while empty. Following needs a finished, rendered feed
 * past the first fetch. For You fetches when confirmed empty without content, or with a
 * finished, rendered feed past the first fetch.
 */
internal fun shouldFetchHomeRecommendedCarousels(
    recommendedItemsEmpty: Boolean,
    isFollowingSegment: Boolean,
    isForYouSegment: Boolean,
    feedIsDone: Boolean,
    forYouConfirmedEmpty: Boolean,
    hasRenderedFeedContent: Boolean,
    isFirstFetch: Boolean,
): Boolean =
    recommendedItemsEmpty &&
        when {
            // Following never fetches carousels on the first fetch, only after a finished feed
            // with rendered content.
            isFollowingSegment -> !isFirstFetch && feedIsDone && hasRenderedFeedContent
            // An empty For You feed fetches carousels immediately, even on the first fetch.
            isForYouSegment ->
                (forYouConfirmedEmpty && !hasRenderedFeedContent) ||
                    (hasRenderedFeedContent && feedIsDone && !isFirstFetch)
            else -> false
        }

/**
 * Visible Recommended carousels show on Following once the feed is done; on For You when
 * confirmed empty without content, or when rendered content's feed is done.
 */
internal fun shouldShowHomeRecommendedCarousels(
    recommendedVisible: Boolean,
    isFollowingSegment: Boolean,
    isForYouSegment: Boolean,
    feedIsDone: Boolean,
    forYouConfirmedEmpty: Boolean,
    hasRenderedFeedContent: Boolean,
): Boolean = recommendedVisible &&
    when {
        // Unlike the fetch rule, Following shows carousels once the feed is done, whether or not
        // content is rendered.
        isFollowingSegment -> feedIsDone
        isForYouSegment -> (forYouConfirmedEmpty && !hasRenderedFeedContent) || (hasRenderedFeedContent && feedIsDone)
        else -> false
    }

/**
 * After the no-data timeout, force a refresh only when the items are empty and neither the For
 * You empty state is settling nor an empty fetch is being retried.
 */
internal fun shouldForceRefreshAfterNoDataTimeout(
    itemsEmpty: Boolean,
    isForYouEmptyStateSettling: Boolean,
    isRetryingEmptyFetch: Boolean,
): Boolean = itemsEmpty && !isForYouEmptyStateSettling && !isRetryingEmptyFetch
