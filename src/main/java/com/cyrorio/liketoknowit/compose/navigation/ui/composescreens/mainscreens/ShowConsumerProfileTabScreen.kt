/*
 * Shows the consumer profile tab by creating its shared tab state the first time it is missing and
 * passing that state to ConsumerProfileScreen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileScreen
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileTabVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

@Composable
internal fun ShowConsumerProfileTabScreen() {
    val lifecycleOwner = LocalLifecycleOwner.current
    if (TabScreen.ConsumerProfile.state.value == null) {
        TabScreen.createTabScreenState(TabScreen.ConsumerProfile, lifecycleOwner)
    }
    // If the stored state is absent or is not a ConsumerProfileTabVM, this composition draws
    // nothing.
    val tabState = TabScreen.ConsumerProfile.state.value as? ConsumerProfileTabVM ?: return
    ConsumerProfileScreen(tabState)
}
