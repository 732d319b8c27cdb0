package com.cyrorio.liketoknowit.compose.pullrelease

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * State of a pull-to-refresh gesture: whether a refresh runs and how far (in pixels) the content
 * is pulled down at the moment.
 */
class PullRefreshVM(
    val isRefreshing: MutableState<Boolean> = mutableStateOf(false),
    val currentRefreshPullDistance: MutableState<Int> = mutableIntStateOf(0),
    var refreshTriggerDistance: Int = 200,
    var onRefresh: () -> Unit = {},
)
