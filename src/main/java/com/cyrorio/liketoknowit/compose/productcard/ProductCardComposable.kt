/*
 * Wraps ProductCardFragmentContainer in LtkTheme and hands it the
 * productProductCardFragmentContainerVM taken from the given ProductCardXVM state.
 */
package com.cyrorio.liketoknowit.compose.productcard

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.fragmentcontainer.ProductCardFragmentContainer
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ProductCardComposable(state: ProductCardXVM) {
    LtkTheme {
        ProductCardFragmentContainer(state.productProductCardFragmentContainerVM)
    }
}
