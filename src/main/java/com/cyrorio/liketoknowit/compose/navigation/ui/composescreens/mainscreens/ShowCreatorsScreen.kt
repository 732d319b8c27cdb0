/*
 * Renders the Creators tab as a search bar stacked above the creator shop list. It draws nothing
 * while the Creators tab state value is null.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.compose.creatorshops.CreatorShopsComposable
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM

@Composable
fun ShowCreatorsScreen() {
    // remember keeps one search view model across recompositions. It is created even while the tab
    // state is still null.
    val creatorsVM = remember { FollowingSearchVM() }
    (TabScreen.Creators.state.value)?.let { vm ->
        Column {
            BaseSearchComposable(state = creatorsVM)
            // The Creators state must hold a CreatorsScreenVM, or this cast throws.
            CreatorShopsComposable(state = vm as CreatorsScreenVM)
        }
    }
}
