/*
 * Shows the edit-profile screen with a view model it creates and keeps for as long as it stays in
 * composition.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerEditProfileScreen
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerEditProfileVM

@Composable
fun ShowConsumerEditProfileScreen() {
    // remember keeps one instance across recompositions, but a new one is created whenever this
    // call leaves and re-enters composition.
    val vm = remember { ConsumerEditProfileVM() }
    ConsumerEditProfileScreen(vm)
}
