/*
 * Shows the Watch tab by creating its shared TabScreen state on first composition if absent, then
 * handing that state to WatchScreen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.watch.WatchScreen
import com.cyrorio.liketoknowit.watch.WatchTabRootVM

@Composable
fun ShowWatchScreen() {
    val lifecycleOwner = LocalLifecycleOwner.current

    // Creation runs only while the state is null, so later recompositions reuse the existing
    // state.
    if (TabScreen.Watch.state.value == null) {
        TabScreen.createTabScreenState(
            tabScreen = TabScreen.Watch,
            owner = lifecycleOwner,
        )
    }

    // If the state is still null or not a WatchTabRootVM, nothing is drawn.
    val instance = TabScreen.Watch.state.value as? WatchTabRootVM ?: return
    WatchScreen(
        state = instance,
    )
}
