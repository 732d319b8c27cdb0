package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Density
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.util.UUID

// Pull-to-refresh wrapper around the following page body.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FollowingPageRefreshBox(
    vm: FollowingScreenVM,
    showHeader: Boolean,
    collapseConnection: NestedScrollConnection,
    density: Density,
    pinnedState: MutableState<*>,
    offsetState: State<*>,
    offset: Float,
) {
    // The spinner follows vm.isRefresh, not the pull gesture, so it stays visible until the view
    // model clears that flag. Each pull sets refreshData and a new random key, so repeated pulls
    // still register as a change.
    PullToRefreshBox(
        isRefreshing = vm.isRefresh.value,
        onRefresh = {
            vm.refreshData.value = true
            // A fresh key forces the feed to reload
            vm.refreshKey1.value = UUID.randomUUID().toString()
            vm.refreshHomeInterestSegments("feed-pull-to-refresh")
        },
        modifier = Modifier
            .UiTracking(
                trackingId = "pull_to_refresh_box",
                componentType = "PullToRefreshBox",
                componentName = "PullToRefreshBox",
                screenName = "FollowingScreen",
            )
            .fillMaxSize(),
        state = vm.refreshLoaderState.pullToRefreshState,
        indicator = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The indicator and the box share refreshLoaderState, so the custom loader tracks
                // the same pull progress the gesture drives.
                LtkPullToRefreshIndicator(vm.refreshLoaderState)
            }
        },
    ) {
        // The header, collapse and pinning inputs pass through to the body unchanged.
        FollowingPageBody(showHeader, vm, collapseConnection, density, pinnedState, offsetState, offset)
    }
}
