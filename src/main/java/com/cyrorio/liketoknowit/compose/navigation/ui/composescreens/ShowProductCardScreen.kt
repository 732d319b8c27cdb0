/*
 * Renders the product card screen from a view model held in a caller-owned state.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.productcard.viewmodels.ProductCardVM
import com.cyrorio.liketoknowit.compose.productcardnew.ProductCardScreen

@Composable
fun ShowProductCardScreen(state: MutableState<ProductCardVM>) {
    // Reading value during composition makes replacing the held view model recompose this screen.
    ProductCardScreen(state.value)
}
