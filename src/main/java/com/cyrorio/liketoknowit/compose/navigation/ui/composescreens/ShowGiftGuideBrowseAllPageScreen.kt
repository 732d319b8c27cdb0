/*
 * Shows the gift guide browse-all page for the view model in the caller's state, and fetches then
 * loads data whenever the selected category or type changes.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

import com.cyrorio.liketoknowit.compose.giftguide.browseallpage.GiftGuideBrowseAllScreen
import com.cyrorio.liketoknowit.compose.giftguide.browseallpage.viewmodels.GiftGuideBrowseAllPageVM

import common.CoroutineScope

@Composable
fun ShowGiftGuideBrowseAllPageScreen(state: MutableState<GiftGuideBrowseAllPageVM>) {
    val selectedCategory = state.value.category
    val selectedType = state.value.type

    // Fetch new data when this screen is first rendered or when the category or type is updated
    LaunchedEffect(selectedCategory, selectedType) {
        state.value.fetchData {
            // Once fetchData calls back, loadData runs in the shared main scope rather than the
            // effect's scope, so leaving composition does not cancel it, and state.value is read
            // again at that moment.
            CoroutineScope.mainScope.launch {
                state.value.loadData()
            }
        }
    }

    GiftGuideBrowseAllScreen(state.value)
}
