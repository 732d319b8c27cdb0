/*
 * Keeps the curate screen's interest list in a state flow and applies removals, additions and
 * their undos to it. Each edit also posts a CurateChange and launches a repo select or dismiss
 * call on the scope. Removals and adds also emit a toast event on a shared flow with eight buffer
 * slots. Blank display titles start a throttled background translation refresh, which then bumps a
 * version counter in the state.
 */
package com.cyrorio.liketoknowit.compose.curate

import android.os.SystemClock
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import common.Repo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import models.interests.Interest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Minimum gap between title recovery attempts: a call 4 s after the last attempt returns without
 * doing anything.
 */
private const val CURATE_TITLE_RECOVERY_MIN_INTERVAL_MS = 10_000L

/**
 * View model for the curate LTK screen. Owns the local list state and the repo writes.
 */
class CurateYourLTKVM(
    initialInterests: List<Interest>,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
) : KoinComponent {
    private val repo: Repo by inject()

    private val _uiState = MutableStateFlow(CurateUiState(interests = initialInterests))
    val uiState: StateFlow<CurateUiState> = _uiState.asStateFlow()

    private val _toasts = MutableSharedFlow<CurateToast>(extraBufferCapacity = 8)
    val toasts: SharedFlow<CurateToast> = _toasts.asSharedFlow()

    /**
     * Set before the launch, so a failed refresh still blocks retries for the full interval.
     */
    private var lastTitleRecoveryAttemptMs = 0L

    /**
     * Volatile so the reset in the coroutine's finally block is seen by later callers; it blocks a
     * second refresh while one is running.
     */
    @Volatile
    private var titleRecoveryInFlight = false

    fun title(interest: Interest): String = InterestTranslationStore.displayTitle(interest)

    fun recoverBlankCurrentInterestTitles() {
        val currentInterests = _uiState.value.interests
        // Only a blank display title calls for a refresh; an empty list also returns here.
        if (currentInterests.none { title(it).isBlank() }) return
        if (titleRecoveryInFlight) return

        val now = SystemClock.elapsedRealtime()
        if (now - lastTitleRecoveryAttemptMs < CURATE_TITLE_RECOVERY_MIN_INTERVAL_MS) return

        titleRecoveryInFlight = true
        lastTitleRecoveryAttemptMs = now
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The ids come from the list as it was at call time, so interests added during
                    // the refresh are not included.
                    InterestTranslationStore.refresh(currentInterests.map { it.id })
                }
                // Bumping the version makes observers re-read title() with the refreshed translations.
                _uiState.value = _uiState.value.copy(
                    titleRefreshVersion = _uiState.value.titleRefreshVersion + 1
                )
            } catch (ce: CancellationException) {
                // Cancellation is rethrown so that cancelling the scope still ends the coroutine;
                // every other failure is swallowed below.
                throw ce
            } catch (_: Throwable) {
                // Best-effort only: if recovery fails, we'll retry later.
            } finally {
                // Runs on success, failure and cancellation alike, so recovery is always
                // re-enabled; the time throttle still applies.
                titleRecoveryInFlight = false
            }
        }
    }

    fun remove(interest: Interest) {
        // The index is captured before removal so the Removed toast carries the position an undo
        // should restore to.
        val index = _uiState.value.interests.indexOfFirst { it.id == interest.id }
        if (index < 0) return

        _uiState.value = _uiState.value.copy(
            interests = _uiState.value.interests.toMutableList().apply { removeAt(index) }
        )
        CurateChangeBus.post(CurateChange(CurateChange.Kind.REMOVED, listOf(interest)))
        dismiss(listOf(interest))
        _toasts.tryEmit(CurateToast.Removed(interest, index))
    }

    fun undoRemoval(interest: Interest, restoreIndex: Int) {
        // An id that is already present is ignored, so a repeated undo neither duplicates the
        // entry nor selects it again.
        if (_uiState.value.interests.any { it.id == interest.id }) return

        _uiState.value = _uiState.value.copy(
            interests = _uiState.value.interests.toMutableList().apply {
                // Clamped because the list may have shrunk: with 3 items and restoreIndex 5, the
                // interest goes to index 3, the end.
                add(restoreIndex.coerceIn(0, size), interest)
            }
        )
        CurateChangeBus.post(CurateChange(CurateChange.Kind.ADDED, listOf(interest)))
        select(listOf(interest))
    }

    fun addInterests(selected: List<Interest>) {
        if (selected.isEmpty()) return

        val existingIds = _uiState.value.interests.mapTo(HashSet()) { it.id }
        // Drops entries already in the list by id; duplicates within selected itself are not
        // filtered.
        val toAdd = selected.filter { it.id !in existingIds }
        if (toAdd.isEmpty()) return

        // New interests go to the top of the list, in their order from selected.
        _uiState.value = _uiState.value.copy(interests = toAdd + _uiState.value.interests)
        CurateChangeBus.post(CurateChange(CurateChange.Kind.ADDED, toAdd))
        select(toAdd)
        _toasts.tryEmit(CurateToast.Added(toAdd))
    }

    fun undoAdds(added: List<Interest>) {
        if (added.isEmpty()) return

        // Removes every current entry with a matching id, whatever position or origin it has.
        val ids = added.mapTo(HashSet()) { it.id }
        _uiState.value = _uiState.value.copy(
            interests = _uiState.value.interests.filter { it.id !in ids }
        )
        CurateChangeBus.post(CurateChange(CurateChange.Kind.REMOVED, added))
        dismiss(added)
    }

    private fun select(interests: List<Interest>) {
        val ids = interests.map { it.id }
        // The state is already updated when this write is launched, and its result is not awaited.
        scope.launch { repo.selectDynamicInterestsForCurate(ids) }
    }

    private fun dismiss(interests: List<Interest>) {
        val ids = interests.map { it.id }
        scope.launch { repo.dismissDynamicInterestsForCurate(ids) }
    }
}
