package com.cyrorio.liketoknowit.compose.pulltorefresh

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class PullToRefreshVM {
    /**
     * Held as snapshot state so reads inside the AndroidView update recompose it when the value
     * changes.
     */
    private val _isRefreshIng = mutableStateOf(false)
    private val _isActive = mutableStateOf(true)

    // Invoked by PullToRefreshComposable when the user pulls to refresh
    var onPullToRefreshRequested: () -> Unit = {}

    // Whether the refresh spinner is currently shown
    fun isRefreshIng(): Boolean {
        return _isRefreshIng.value
    }
    /**
     * Returns the live MutableState, so callers can also write it directly, not only through
     * setPullToRefreshActiveState.
     */
    fun isActive(): MutableState<Boolean> = _isActive

    // Shows or hides the refresh spinner
    fun setRefreshState(isRefreshing :Boolean ){
        _isRefreshIng.value = isRefreshing
    }

    // Enables or disables pull to refresh
    fun setPullToRefreshActiveState(state: Boolean){
        _isActive.value = state
    }
}
