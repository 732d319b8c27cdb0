/*
 * Refreshes translations for the given interest ids, then updates the interest titles in segments
 * on the main dispatcher. interestRecoveryInFlight is cleared whether the refresh succeeds, fails
 * or is cancelled.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.following.withResolvedInterestTitles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FollowingScreenVM.runMissingInterestRefresh(interestIds: List<String>) {
    try {
        InterestTranslationStore.refresh(interestIds)
        withContext(Dispatchers.Main) {
            // Titles are resolved on a copy, and only Interest entries whose title changed are
            // written back. For example, if the entry at index 1 changes from "x" to "y", only
            // segments[1] is replaced.
            val next = segments.toList().withResolvedInterestTitles { id, fallback ->
                InterestTranslationStore.displayTitle(id, fallback)
            }
            next.forEachIndexed { index, segment ->
                if (index < segments.size &&
                    segments[index] is HomeFeedSegment.Interest &&
                    segment is HomeFeedSegment.Interest &&
                    (segments[index] as HomeFeedSegment.Interest).title != segment.title
                ) {
                    segments[index] = segment
                }
            }
        }
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        throw e
    } catch (_: Throwable) {
    } finally {
        interestRecoveryInFlight = false
    }
}
