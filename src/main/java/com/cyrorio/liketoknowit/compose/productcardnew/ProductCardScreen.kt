/*
 * Shows the product card as a full-width white box sized to its content, themed by LtkTheme and
 * hosting the fragment container from the given ProductCardVM.
 */
package com.cyrorio.liketoknowit.compose.productcardnew

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.cyrorio.liketoknowit.compose.fragmentcontainer.ProductCardFragmentContainer
import com.cyrorio.liketoknowit.compose.productcard.viewmodels.ProductCardVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ProductCardScreen(state: ProductCardVM) {
    LtkTheme {
        Box(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color.White)
        ) {
            // This reads a lateinit property, so showProductVariantsCard must already have run on
            // this state or composition throws.
            ProductCardFragmentContainer(state.productCardFragmentContainerVM)
        }
    }
}
