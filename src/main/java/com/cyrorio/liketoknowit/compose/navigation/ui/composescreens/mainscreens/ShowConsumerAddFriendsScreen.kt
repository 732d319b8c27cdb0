/*
 * Shows the add-friends screen using a view model the caller supplies, so any state that model
 * already holds is shared with this screen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerAddFriendsScreen
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerFriendsScreenVM

/**
 * Unlike the other screen entries, this one creates no view model, so the caller owns its
 * lifetime.
 */
@Composable
fun ShowConsumerAddFriendsScreen(vm: ConsumerFriendsScreenVM) {
    ConsumerAddFriendsScreen(vm)
}
