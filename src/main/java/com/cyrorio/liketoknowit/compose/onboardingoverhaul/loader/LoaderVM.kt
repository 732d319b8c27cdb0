package com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * View model describing how and where to display the loader animation.
 *
 * @property modifier layout modifier applied to the loader animation.
 * @property alignment alignment of the loader within its container.
 * @property offsetX horizontal offset for the loader position.
 * @property offsetY vertical offset for the loader position.
 * @property loaderSize size applied to the loader animation.
 * @property isLoaderVisible state controlling visibility of the loader.
 * @property isPlaying compose state controlling animation playback.
 */
data class LoaderVM (
    var modifier: Modifier = Modifier
        .fillMaxSize()
        .background(Color.Transparent),
    var alignment: Alignment = Alignment.BottomCenter,
    var offsetX: Dp = 0.dp,
    var offsetY: Dp = 0.dp,
    var loaderSize: Dp = 60.dp,
    var isLoaderVisible: MutableState<Boolean> = mutableStateOf(false),
    val isPlaying: MutableState<Boolean> = mutableStateOf(true)

){
    /**
     * PullToRefreshState is an experimental Material3 API, so the opt-in is required here.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    val pullToRefreshState = PullToRefreshState()
}
