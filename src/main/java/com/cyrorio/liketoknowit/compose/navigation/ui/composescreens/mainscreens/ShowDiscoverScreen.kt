/*
 * Renders the Discover tab as V2DiscoverScreen inside a full-size column, once the Discover tab
 * state holds a view model. It also reads the flag cache epoch so that flag changes redraw it.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.discoverv2.V2DiscoverScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureRuntime

@Composable
fun ShowDiscoverScreen() {
    (TabScreen.Discover.state.value)?.let { vm ->
        // Reading the state here makes the screen recompose when the flag cache changes.
        OpenFeatureRuntime.ofrepBulkCacheEpochState.intValue
        // Column supplies the scope that weight needs. As the only child, the discover screen
        // takes all of the column's height.
        Column(modifier = Modifier.fillMaxSize()) {
            // The Discover state must hold a DiscoverDataVM, or the cast throws.
            V2DiscoverScreen(
                state = vm as DiscoverDataVM,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            )
        }
    }
}
