/*
 * Shows the following feed for the Feed tab inside a full-size Box. It draws nothing until the
 * Feed tab state holds a view model.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyrorio.liketoknowit.compose.following.FollowingScreen
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

@Composable
fun ShowFeedScreen() {
    (TabScreen.Feed.state.value)?.let { vm ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The Feed state must hold a FollowingScreenVM, or this cast throws.
            FollowingScreen(vm as FollowingScreenVM)
        }
    }
}
