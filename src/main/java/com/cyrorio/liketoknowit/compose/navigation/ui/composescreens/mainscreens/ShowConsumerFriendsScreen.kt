/*
 * Shows the friends screen with a view model it creates itself and keeps across recompositions.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerFriendsScreen
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerFriendsScreenVM

@Composable
fun ShowConsumerFriendsScreen() {
    // The instance is held only inside remember and is not passed out, so a new one is built each
    // time this call re-enters composition.
    val vm = remember { ConsumerFriendsScreenVM() }
    ConsumerFriendsScreen(vm)
}
