/*
 * Shows the collabs tab. On first use it creates a CollabsScreenVM in the tab state, so the view
 * model outlives this composable and is reused on later compositions.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.collabs.CollabsContainerScreen
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

@Composable
fun ShowCollabsScreen() {
    val context = LocalContext.current
    var lifecycleOwner = LocalLifecycleOwner.current

    // The view model is created only once and stored in the tab state. Later calls reuse it
    // instead of rebuilding it.
    if (TabScreen.Collabs.state.value == null) {
        TabScreen.Collabs.state.value = CollabsScreenVM(context)
    }

    TabScreen.Collabs.state.value?.let { vm ->
        CollabsContainerScreen(vm as CollabsScreenVM)
    }
}
