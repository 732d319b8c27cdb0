/*
 * Shows the product variants screen from a state holder, after first turning on the back button in
 * the shared global search header.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsScreen
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsVM

@Composable
fun ShowProductVariantsScreen(state: MutableState<ProductVariantsVM>) {
    // This writes shared global header state on every recomposition, not only on first entry, so
    // other screens see it too.
    ScreenNavigation.globalSearchHeaderState.value.iSearchPillVM.isBackButtonVisible.value = true
    ProductVariantsScreen(state = state.value)
}
