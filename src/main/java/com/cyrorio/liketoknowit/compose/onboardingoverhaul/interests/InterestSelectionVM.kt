package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import common.Repo
import common.models.ResponseCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import models.interests.Interest
import models.interests.InterestGroup
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches the interest groups, tracks which interests the user has picked, and counts failures
 * (so callers can decide when to offer a skip).
 *
 * Selection writes are fired to the server in a background [scope] and any failure rolls the
 * selection back and increments [failureCount].
 */
class InterestSelectionVM(
    private val scope: CoroutineScope,
    /**
     * True when shown as part of the cold-start flow; skip is then only offered after
     * repeated failures.
     */
    private val isColdStart: Boolean = true
) : KoinComponent {

    private val repo: Repo by inject()

    sealed interface State {
        data object Loading : State
        data class Loaded(val groups: List<InterestGroup>) : State
        data object Error : State
    }

    /**
     * Starts as Loading, so the UI shows a spinner before fetchInterests is first called.
     */
    var state: State by mutableStateOf<State>(State.Loading)
        private set

    val selectedInterestIds = mutableStateListOf<String>()
    /**
     * Holds ids whose follow or unfollow call has not returned; a second tap on the same id is
     * dropped until its call finishes.
     */
    internal val inFlightInterestIds = mutableSetOf<String>()

    var failureCount by mutableStateOf(0)
        internal set

    private var fetchJob: Job? = null

    /**
     * The CTA is enabled iff the user has selected at least one interest.
     */
    val isCtaEnabled: Boolean
        get() = selectedInterestIds.isNotEmpty()

    /**
     * Skip is offered outside cold start, or after [MAX_FAILURES_BEFORE_SKIP] fetch/save failures.
     */
    val canSkip: Boolean
        get() = failureCount >= MAX_FAILURES_BEFORE_SKIP || !isColdStart

    /** Total across all populated groups. */
    val totalInterestsShown: Int
        get() = (state as? State.Loaded)?.groups?.sumOf { it.groupedInterests.size } ?: 0

    fun isSelected(interest: Interest): Boolean = interest.id in selectedInterestIds

    fun fetchInterests() {
        // Skip when already loaded or while a fetch is still running; a fresh fetch is allowed
        // after a failed one.
        val loaded = state is State.Loaded
        val inFlight = fetchJob?.isActive == true
        // Two quick calls therefore start one request, and a reload after success never happens.
        if (loaded || inFlight) return
        state = State.Loading
        fetchJob = scope.launch {
            val resp = repo.fetchOnboardingInterestGroups(entryPoint = "onboarding", entryType = "profile")
            val groups = resp.data
            // A successful response with a null or empty group list is treated as a failure and
            // counts toward the skip threshold.
            state = if (resp.responseCode == ResponseCode.Ok && !groups.isNullOrEmpty()) {
                State.Loaded(groups)
            } else {
                failureCount++
                State.Error
            }
            // Cleared so a later fetch after an error is not blocked by a stale job reference.
            fetchJob = null
        }
    }

    /**
     * Toggles [interest] and fires the follow/unfollow API in the background. Optimistically updates
     * the local set so the UI flips immediately; on failure rolls back and bumps [failureCount].
     */
    fun toggleInterest(interest: Interest) {
        // Per-interest in-flight guard: while a call for this interest is in flight, further taps
        // on the same tile are ignored; distinct tiles are unaffected.
        if (!inFlightInterestIds.add(interest.id)) return
        // Direction is fixed here, before the local flip, so the rollback below knows which way to
        // undo.
        val appending = interest.id !in selectedInterestIds
        applySelection(interest.id, appending)

        scope.launch {
            try {
                val success = if (appending) {
                    // Pass the dynamic equivalent's id, if any.
                    repo.followInterest(interest.id, interest.dynamicEquivalent?.id)
                } else {
                    repo.unfollowInterest(interest.id, interest.dynamicEquivalent?.id)
                }
                if (!success) {
                    // Reverses the optimistic change, so a failed follow removes the id and a
                    // failed unfollow adds it back.
                    applySelection(interest.id, !appending)
                    failureCount++
                }
            } finally {
                // Release the per-interest lock on success, failure, and cancellation.
                inFlightInterestIds.remove(interest.id)
            }
        }
    }

    private fun applySelection(id: String, appending: Boolean) {
        if (appending) {
            // Guards against duplicates, since the list would otherwise hold the same id twice and
            // removal would leave one behind.
            if (id !in selectedInterestIds) selectedInterestIds.add(id)
        } else {
            selectedInterestIds.remove(id)
        }
    }

    companion object {
        /**
         * With a count of 2, skip appears in cold start after the second failure, counting fetch
         * and save failures together.
         */
        const val MAX_FAILURES_BEFORE_SKIP = 2
    }
}
