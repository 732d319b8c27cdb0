package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.curate.CurateChange
import com.cyrorio.liketoknowit.compose.curate.CurateChangeBus
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.following.hasBlankInterestTitle
import com.cyrorio.liketoknowit.compose.following.hasNoDynamicInterestChips
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.interests.Interest
import org.json.JSONArray
import org.koin.core.component.KoinComponent

/**
 * Following feed VM.
 *
 * Maintains the home feed segments (fixed labels or dynamic interests) and the
 * curated interest ids kept in the home preferences.
 */
class FollowingScreenVM(
    private val owner: LifecycleOwner,
    private val homePrefs: SharedPreferences
) : ITabScreen,
    IVideoContent,
    IBaseVM,
    IFetchDataVM,
    IRefreshScreen,
    ScrollToTopDelegate,
    WishForProductDelegate,
    KoinComponent
{
    private var connectionChangeSubscriber: ConnectionChangeSubscriber? = null

    @Volatile
    private var interestRecoveryInFlight: Boolean = false
    private var lastInterestRecoveryAttemptMs: Long = 0L
    private var observingConnectivity: Boolean = false
    private var observingCurateChanges: Boolean = false
    private val segments: SnapshotStateList<HomeFeedSegment> = mutableStateListOf()
    private val selectedSegmentIndex: MutableIntState = mutableIntStateOf(0)

    private fun openCurateYourLtk() {
        refreshMissingInterestTranslations()
        // Recovery runs asynchronously, so titles passed here may still be blank.
        val preselected = segments
            .mapNotNull { segment -> (segment as? HomeFeedSegment.Interest)?.let { Interest(it.interestId, it.title) } }
        Backstack.navigateTo(Screen.CurateYourLTK(preselected))
    }

    private fun observeCurateChanges() {
        // Repeat calls are no-ops. The collector is cancelled with the owner's lifecycleScope.
        if (observingCurateChanges) return
        observingCurateChanges = true

        owner.lifecycleScope.launch {
            CurateChangeBus.changes.collect { change ->
                applyCurateChange(change)
            }
        }
    }

    private fun observeConnectivityForInterestTranslations() {
        if (observingConnectivity) return
        observingConnectivity = true

        connectionChangeSubscriber =
            ConnectionChangeSubscriber { isConnected ->
                if (!isConnected) return@ConnectionChangeSubscriber
                loadHomeInterestSegmentsIfNeeded()
                refreshMissingInterestTranslations()
            }

        owner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                // Unregistering and resetting the flag lets a later call register again. The
                // observer then removes itself.
                override fun onDestroy(owner: LifecycleOwner) {
                    connectionChangeSubscriber?.unregisterConnectionChanged()
                    connectionChangeSubscriber = null
                    observingConnectivity = false
                    owner.lifecycle.removeObserver(this)
                }
            }
        )
    }

    fun refreshMissingInterestTranslations() {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) return
        if (!segments.hasBlankInterestTitle()) return

        val interestIds = segments.mapNotNull { (it as? HomeFeedSegment.Interest)?.interestId }
        if (interestIds.isEmpty()) return
        if (interestRecoveryInFlight) return

        // Throttle recovery attempts to one every 10 seconds.
        val now = SystemClock.elapsedRealtime()
        if (now - lastInterestRecoveryAttemptMs < 10_000L) return

        // The flag and timestamp are set before launching, so a call made while a fetch runs, or
        // within 10 seconds of the last attempt, returns early. A failed or empty attempt still
        // counts toward the throttle.
        interestRecoveryInFlight = true
        lastInterestRecoveryAttemptMs = now

        CoroutineScope.ioScope.launch {
            try {
                val interests = interestFeedVM.getInterests()
                if (interests.isEmpty()) return@launch

                // The segment list is snapshot state, so it is rewritten on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    segments.replaceAll { segment ->
                        if (segment !is HomeFeedSegment.Interest) return@replaceAll segment
                        // Only ids that were interest chips when the call started are touched.
                        // Chips added during the fetch keep their state.
                        if (segment.interestId !in interestIds) return@replaceAll segment
                        // A title filled in meanwhile, for example by a Curate add, is not
                        // overwritten.
                        if (!segment.title.isBlank()) return@replaceAll segment
                        val candidate = interests.firstOrNull { it.id == segment.interestId } ?: return@replaceAll segment
                        val title = InterestTranslationStore.displayTitle(candidate)
                        // A blank translation leaves the segment unchanged, so the next attempt
                        // picks it up again.
                        if (title.isBlank()) segment else segment.copy(title = title)
                    }
                }
            } catch (_: Exception) {
            } finally {
                // Cleared in finally so that an exception or an empty result cannot leave recovery
                // blocked for good. The 10-second throttle still applies.
                interestRecoveryInFlight = false
            }
        }
    }

    /**
     * Applies an interest edit from Curate to the segment chips, keeping the current
     * selection where it still exists.
     */
    fun applyCurateChange(change: CurateChange) {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) return

        when (change.kind) {
            CurateChange.Kind.REMOVED -> {
                val removedIds = change.interests.mapTo(hashSetOf(), Interest::id)
                // The selected id is captured before removal, because removing chips shifts
                // indices. The lookup below then finds that segment at its new position.
                val currentSegmentId = getSelectedSegment().id
                val wasRemovedSelection = (getSelectedSegment() as? HomeFeedSegment.Interest)
                    ?.interestId
                    ?.let(removedIds::contains)
                    ?: false

                segments.removeAll { segment ->
                    segment is HomeFeedSegment.Interest && segment.interestId in removedIds
                }

                val restoredIndex =
                    segments.indexOfFirst { segment -> segment.id == currentSegmentId }
                // Falls back to the recommended segment when the selected chip itself was removed
                // or can no longer be found.
                if (wasRemovedSelection || restoredIndex < 0) {
                    selectSegment(recommendedSegmentIndex())
                } else {
                    selectedSegmentIndex.intValue = restoredIndex
                }

                persistCuratedInterestIdsFromSegments()
                // Once no interest chips remain, the home interest segments are fetched again.
                if (segments.hasNoDynamicInterestChips()) {
                    refreshHomeInterestSegments(reason = "curate-remove-all")
                }
            }

            CurateChange.Kind.ADDED -> {
                val visibleIds = segments
                    .filterIsInstance<HomeFeedSegment.Interest>()
                    .mapTo(hashSetOf(), HomeFeedSegment.Interest::interestId)
                // Interests already shown are skipped, so a repeated ADDED event creates no
                // duplicates. If every interest is already shown, nothing is inserted or
                // persisted.
                val newSegments = change.interests
                    .filterNot { interest -> interest.id in visibleIds }
                    .map { interest ->
                        HomeFeedSegment.Interest(
                            interestId = interest.id,
                            title = InterestTranslationStore.displayTitle(interest)
                        )
                    }
                if (newSegments.isEmpty()) return

                val currentSegmentId = getSelectedSegment().id
                // New interests go before the first existing interest chip, or at the end.
                val insertIndex =
                    segments.indexOfFirst { segment -> segment is HomeFeedSegment.Interest }
                        .takeIf { it >= 0 }
                        ?: segments.size
                // For example, [A, B, I1, I2] plus [N] gives [A, B, N, I1, I2], and a selection on
                // I1 moves from index 2 to 3.
                segments.addAll(insertIndex, newSegments)

                val restoredIndex =
                    segments.indexOfFirst { segment -> segment.id == currentSegmentId }
                // If the previous selection is not found, the index is left as it was.
                if (restoredIndex >= 0) selectedSegmentIndex.intValue = restoredIndex
                persistCuratedInterestIdsFromSegments()
            }
        }
    }

    private fun segmentIdText(segment: HomeFeedSegment): String = segment.id
    private fun segmentIdLabel(segment: HomeFeedSegment): String = segment.id

    private fun readPersistedCuratedInterestIds(): List<String> {
        val stored = homePrefs.getString("home.curatedInterestIds", null) ?: return emptyList()
        // A value that is not a JSON array falls back to a comma-separated list. For example, "a,
        // b,,a" gives [a, b].
        return runCatching {
            val ids = mutableListOf<String>()
            val json = JSONArray(stored)
            for (index in 0 until json.length()) {
                val parsed = json.optString(index).trim()
                // Blank entries are dropped, and distinct keeps the first occurrence of each id in
                // order.
                if (parsed.isNotBlank()) ids.add(parsed)
            }
            ids.distinct()
        }.getOrElse {
            // Fall back to a comma-separated value.
            stored.split(',').map { it.trim() }.filter { it.isNotBlank() }.distinct()
        }
    }

    private fun persistCuratedInterestIds(ids: List<String>) {
        val normalized = ids.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        // An empty list removes the key, which reads back as an empty list, the same as a missing
        // value.
        if (normalized.isEmpty()) {
            homePrefs.edit().remove("home.curatedInterestIds").apply()
            return
        }
        val json = JSONArray().apply {
            normalized.forEach { put(it) }
        }.toString()
        homePrefs.edit().putString("home.curatedInterestIds", json).apply()
    }

}
