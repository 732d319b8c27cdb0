/*
 * Turns the repository's loading and status flows into one UI state and starts a load as soon as
 * the ViewModel is created; notification taps reuse the cached status or load it.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DailyEditStatusViewModel(
    private val repository: DailyEditStatusRepository,
) : ViewModel() {

    /**
     * Recomputed when either flow emits; collection stops 5 s after the last subscriber, and
     * before any collection value is the empty default.
     */
    val uiState: StateFlow<DailyEditStatusUiState> = combine(
        repository.loading,
        repository.status,
    ) { loading, status ->
        DailyEditStatusUiState(
            isLoading = loading,
            status = status,
            displayState = resolveDailyEditDisplayState(loading, status),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = DailyEditStatusUiState(),
    )

    init {
        refresh()
    }

    fun refresh(force: Boolean = false) {
        viewModelScope.launch {
            repository.refresh(force)
        }
    }

    /**
     * With no cached status, forces a load, or, if one is running, suspends until loading turns
     * false; the status returned can still be null.
     */
    suspend fun statusForNotificationTap(): DailyEditStatus? {
        val cached = uiState.value.status
        if (cached != null) return cached
        if (!repository.loading.value) {
            return repository.refresh(true)
        } else {
            // A load is already running: wait for it to finish instead of starting another.
            repository.loading.first { !it }
        }
        return repository.status.value
    }
}
