/*
 * Sets the shared SearchFlow to show logo, menu and cart elements, then draws the search UI
 * through a SearchVM built on that same flow object.
 */
package com.cyrorio.liketoknowit.compose.debugdemo

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.search.SearchComposable
import com.cyrorio.liketoknowit.compose.search.viewmodels.SearchVM
import models.flows.searchflow.SearchFlow
import models.flows.searchuiflow.SearchUiElements

@Composable
fun DebugDemoComposable() {
    // This call sits directly in the composable body, so it runs again on every recomposition,
    // always before SearchComposable is called.
    SearchFlow.initializeUiElements(
        listOf(
            SearchUiElements.LOGO,
            SearchUiElements.MENU,
            SearchUiElements.CART
        )
    )
    SearchComposable(
        SearchVM(SearchFlow)
    )
}
