package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import models.interests.Interest
import org.koin.core.component.KoinComponent

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate,
    WishForProductDelegate, KoinComponent {

    /**
     * segment id -> timestamp in ms of when we fetched for that segment.
     */
    private val tabFetchTimestamp: Map<String, Long>

    private val homePrefs: SharedPreferences
    var isFetchingActivities: Boolean = false
        private set

    private val homeInterestRefreshLock = Any()
    private var lastHomeInterestFetchCompletedMs: Long = 0L
    private var engagementFlushCountAtLastHomeInterestCheck: Int = 0

    val segments: SnapshotStateList<HomeFeedSegment>

    @Volatile
    private var didLoadInterestSegments: Boolean = false

    private var homeInterestEmptyRetryCount: Int = 0

    /**
     * Loads the home interests and rebuilds the segment row from them. An empty result is retried
     * twice with a growing delay before falling back to a row without interests.
     */
    private suspend fun fetchAndApplyHomeInterestSegments() {
        val response = repo.fetchOnboardingRecommendedInterests("home-feed")
        if (response.data != null) {
            // The completion time and flush count are recorded only when the response carries
            // data, so a failed fetch is not counted as a completed check.
            synchronized(homeInterestRefreshLock) {
                lastHomeInterestFetchCompletedMs = SystemClock.elapsedRealtime()
                engagementFlushCountAtLastHomeInterestCheck = PostEngagementTracker.completedFlushCount
            }
        }

        val resData = response.data
        val selected = resData?.selectedInterests ?: emptyList()
        val recommended = resData?.recommendedInterests ?: emptyList()
        val persistedIds = readPersistedCuratedInterestIds()
        val allById = (selected + recommended).associateBy { it.id }
        val merged: List<Interest> = when {
            // A saved curated list wins and keeps its order. Ids absent from the response get an
            // Interest named from the cached translation, or an empty name if none is cached.
            persistedIds.isNotEmpty() ->
                persistedIds.map { id ->
                    allById[id] ?: Interest(id, InterestTranslationStore.translation(id).orEmpty())
                }

            selected.isNotEmpty() -> selected
            else -> recommended
        }
        // Selected ids are saved only when nothing is saved yet, so this never overwrites an
        // existing curated list.
        if (persistedIds.isEmpty() && selected.isNotEmpty()) {
            persistCuratedInterestIds(selected.map { it.id })
        }

        if (merged.isNotEmpty()) {
            homeInterestEmptyRetryCount = 0
            val idsForTranslate =
                (selected.map { it.id } + recommended.map { it.id } + merged.map { it.id }).distinct()
            try {
                InterestTranslationStore.refresh(idsForTranslate)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed translation refresh still lets the row be built.
            }
            val newRow = HomeFeedSegment.row(merged, supportsHomeInterestFeed = true) { interest ->
                InterestTranslationStore.translation(interest.id).orEmpty()
            }
            withContext(Dispatchers.Main) {
                // An unchanged row returns early and leaves the selection and prefs as they are.
                if (isSameSegmentRow(segments, newRow)) {
                    return@withContext
                }
                val previousId = selectedSegment.id
                val targetId = resolveInterestRowRebuildTargetId(
                    selectedSegmentIdBefore = previousId,
                    currentSelectedSegmentId = homePrefs.getString("home.selectedSegmentId", null),
                    newRowIds = newRow.map { it.id }.toSet(),
                )

                segments.clear()
                segments.addAll(newRow)

                val restoredIndex = findSegmentIndexForTargetId(segments, targetId)
                // If the target id is not in the new row, the selection falls back to the
                // Recommended segment.
                val resolvedIndex = if (restoredIndex >= 0) restoredIndex else recommendedSegmentIndex()

                val afterId = segments.getOrElse(resolvedIndex) { HomeFeedSegment.Recommended }.id
                // The silent remap updates the index and the stored id directly instead of going
                // through selectSegment, and fetches only when the remap conditions below hold.
                val doSilentRemap = shouldRemapIndexOnlyAfterInterestRowRebuild(previousId, afterId)
                if (doSilentRemap) {
                    selectedSegmentIndex.intValue = resolvedIndex
                    homePrefs.edit().putString("home.selectedSegmentId", afterId).apply()
                    syncActivitiesFeedSourceForSegment(segments.getOrElse(resolvedIndex) { HomeFeedSegment.Recommended })
                    if (shouldFetchActivitiesAfterInterestRowRemap(
                            tabCacheMissing = tabFetchTimestamp[afterId] == null,
                            isFetchingActivities = isFetchingActivities,
                            hasRenderedFeedContent = hasRenderedFeedContent,
                            feedFetcherBusy = activitiesFetcher.isFetching.value,
                        )
                    ) {
                        fetchActivities()
                    }
                } else {
                    selectSegment(resolvedIndex, notify = false)
                }
            }
        } else {
            // No data at all clears the loaded flag and is not retried. Only an empty, non-null
            // result counts toward the retries.
            if (response.data == null) {
                didLoadInterestSegments = false
            } else {
                val attempt = homeInterestEmptyRetryCount
                // The first empty result waits 1500 ms and the second waits 3000 ms. The third
                // falls back. The count resets once a non-empty row arrives.
                if (attempt < 2) {
                    homeInterestEmptyRetryCount = attempt + 1
                    delay(1500 * homeInterestEmptyRetryCount.toLong())
                    fetchAndApplyHomeInterestSegments()
                } else {
                    // The fallback row has no interests. The previous selection is kept if its id
                    // still exists there.
                    val recOnly = HomeFeedSegment.row(emptyList(), supportsHomeInterestFeed = true)
                    withContext(Dispatchers.Main) {
                        val previousId = selectedSegment.id
                        segments.clear()
                        segments.addAll(recOnly)
                        val trIdx = findSegmentIndexForTargetId(segments, previousId)
                        val finalIdx = if (trIdx >= 0) trIdx else recommendedSegmentIndex()
                        selectSegment(finalIdx)
                    }
                }
            }
        }
    }
}
