/*
 * Shows the gift guide category screen, backed by a view model that is kept across recompositions.
 * Category data is fetched first, and only in that fetch's callback is the screen data loaded with
 * the current lifecycle owner, launched on CoroutineScope.mainScope.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecategory.GiftGuideCategoryScreen
import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecategory.viewmodels.GiftGuideCategoryScreenVM

import common.CoroutineScope

import kotlinx.coroutines.launch

@Composable
fun ShowGiftGuideCategoryScreen(forceRefresh: Boolean = false) {
    val owner = LocalLifecycleOwner.current
    // forceRefresh is read only on first composition, because remember without keys does not
    // rebuild the view model when it changes.
    val vm = remember { GiftGuideCategoryScreenVM(forceRefresh) }
    // The constant key makes the fetch run once when this composable enters composition, not on
    // each recomposition.
    LaunchedEffect("") {
        vm.giftGuideCategoryVM.fetchData {
            // Once the category data is fetched, load the screen data on the main scope
            CoroutineScope.mainScope.launch {
                vm.loadData(owner)
            }
        }
    }
    GiftGuideCategoryScreen(vm)
}
