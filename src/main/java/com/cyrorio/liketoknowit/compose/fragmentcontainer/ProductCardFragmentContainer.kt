/*
 * Embeds a ProductCardFragment in Compose, fed from the container state's products and selected
 * product. showComposableFragment builds the host once, the creation callback then hands the
 * fragment its ltks list and, if set, the selected product, and the Box lays the host out full
 * width at the top start.
 */
package com.cyrorio.liketoknowit.compose.fragmentcontainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.fragmentcontainer.viewmodels.ProductCardFragmentContainerVM
import com.cyrorio.liketoknowit.productcard.ProductCardFragment

@Composable
fun ProductCardFragmentContainer(state: ProductCardFragmentContainerVM) {
    // The fragment host is created once and kept across recompositions
    val productFragmentContainer = remember {
        // remember has no keys, so this bundle and callback are built only on first composition; a
        // different state passed in later does not reach the fragment.
        KotlinExtensions.showComposableFragment(
            ProductCardFragment::class.java, bundleOf(
                "PRODUCTS" to state.products,
                "SELECTED_PRODUCT" to state.selectedProduct,
                "FROM" to "type=product-image"
            ),
            setFrameLayoutClickable = true,
            isFullscreen = false,
            onFragmentCreated = { fragment, _ ->
                val productCardFragment = fragment as ProductCardFragment
                productCardFragment.ltksWithPublisher = state.ltksWithPublisher.toMutableList()
                if(state.selectedProduct.value.isNotEmpty()){
                    // An empty selected value is skipped, leaving the fragment's own
                    // selectedProduct as it was.
                    productCardFragment.selectedProduct = state.selectedProduct.value
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        )
    }

    Box(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // If the helper returned null, the Box stays empty.
        productFragmentContainer?.content(productFragmentContainer)
    }

}
