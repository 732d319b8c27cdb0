/*
 * Opens the creator collections screen for a data view model that is already built, by pushing a
 * Screen.CreatorCollections key onto the Backstack.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

internal class CreatorCollectionsNavigator(lState: CreatorCollectionsDataVM) {

    private val state: CreatorCollectionsDataVM = lState

    /**
     * Each call wraps the view model in a new mutableStateOf holder, so the screen gets observable
     * Compose state that starts at this view model.
     */
    fun run() {
        // Push the VM onto the backstack as a navkey destination.
        Backstack.navigateTo(
                Screen.CreatorCollections(
                        state = mutableStateOf(state)
                )
        )
    }
}
