/*
 * Holds the loading flag, status and display state for the UI, starting in Loading.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

data class DailyEditStatusUiState(
    val isLoading: Boolean = false,
    val status: DailyEditStatus? = null,
    val displayState: DailyEditDisplayState = DailyEditDisplayState.Loading,
)
