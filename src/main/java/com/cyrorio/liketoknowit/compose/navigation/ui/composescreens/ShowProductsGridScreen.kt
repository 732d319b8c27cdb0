/*
 * Builds a product grid screen from a list of item view models, with a search bar stacked above
 * the grid. One remembered ProductsGridVM feeds both parts, and a tracking event is logged when
 * the screen is shown.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid.ProductsGridScreen
import com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid.viewmodels.ProductsGridVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable

@Composable
fun ShowProductsGridScreen(productItemVMs: List<ProductItemVM>, columns: Int = 2, title: String = ""){

    // Remembered against its inputs, so the view model and its state survive recomposition.
    val vm = remember(productItemVMs, columns, title) { ProductsGridVM(productItemVMs, columns, title) }
    // The constant key means the event is logged once when this composable enters composition, not
    // again on recomposition or when the inputs change.
    LaunchedEffect(""){
        Eventing.logTrackingEvent("/page/recent-products-page")
    }

    // The search bar and the grid read the same view model, so the search state lives in vm.
    Column() {
        BaseSearchComposable(vm.searchState)
        ProductsGridScreen(state = vm)
    }
}
