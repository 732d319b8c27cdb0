package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.globalsearch.GlobalSearchScreen
import com.cyrorio.liketoknowit.compose.globalsearch.GlobalSearchSurfaceMode
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureRuntime
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import org.koin.compose.currentKoinScope

@Composable
fun ShowSearchTabScreen() {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Throws ClassCastException if the hosting context is not a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    val composeView = LocalView.current
    val koinScope = currentKoinScope()
    // Keyed on the scope so each view model is fetched once per scope, not on every recomposition.
    val followerViewModel = remember(koinScope) { koinScope.get<FollowerViewModel>() }
    val globalSearchViewModel = remember(koinScope) { koinScope.get<GlobalSearchViewModel>() }

    // Re-evaluate the flag whenever the feature flag cache epoch changes.
    val discoverSearchMergeFlagChanges = OpenFeatureRuntime.ofrepBulkCacheEpochState.intValue
    val discoverSearchMergeEnabled =
        remember(discoverSearchMergeFlagChanges) {
            IsFeatureFlag.discoverSearchMergeEnabled()
        }
    // When the merge flag is enabled, create the Discover tab state if it does not exist yet so
    // the merged search screen can read it from TabScreen.Discover.state.
    if (discoverSearchMergeEnabled && TabScreen.Discover.state.value == null) {
        // Runs during composition; the null check keeps it from creating the state more than once.
        TabScreen.createTabScreenState(
            tabScreen = TabScreen.Discover,
            owner = lifecycleOwner,
        )
    }

    val discoverTabStateHolder =
        if (discoverSearchMergeEnabled) {
            // Null if the Discover state holds something other than DiscoverDataVM.
            TabScreen.Discover.state.value as? DiscoverDataVM
        } else {
            null
        }

    val globalSearchScreenHost =
        remember(activity) {
            GlobalSearchScreenHost(
                lifecycleOwner = lifecycleOwner,
                activity = activity,
                globalSearchViewModel = globalSearchViewModel,
                arguments = Bundle.EMPTY,
                followerViewModel = followerViewModel,
            ) { }
        }

    // Flag value seen by the previous effect run; null before the first run, so the first run
    // never triggers a fetch.
    val previousDiscoverSearchMergeEnabled = remember { mutableStateOf<Boolean?>(null) }

    // Re-issue the fetch when the merge flag turns off after having been on.
    LaunchedEffect(discoverSearchMergeEnabled, globalSearchScreenHost) {
        val priorDiscoverSearchMergeEnabled = previousDiscoverSearchMergeEnabled.value
        previousDiscoverSearchMergeEnabled.value = discoverSearchMergeEnabled
        if (priorDiscoverSearchMergeEnabled == true && !discoverSearchMergeEnabled) {
            globalSearchScreenHost.fetchClickIn()
        }
    }

    // Keyed only on host and view, so a later flag change does not re-run this. dispose pairs with
    // prepare on every restart.
    DisposableEffect(globalSearchScreenHost, composeView) {
        globalSearchScreenHost.prepare()
        globalSearchScreenHost.onViewReadyForWork(
            rootView = composeView,
        )
        onDispose {
            globalSearchScreenHost.dispose()
        }
    }

    GlobalSearchScreen(
        host = globalSearchScreenHost,
        surfaceMode = GlobalSearchSurfaceMode.TABBED,
        discoverLandingState = discoverTabStateHolder,
    )
}
