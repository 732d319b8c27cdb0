/*
 * Holds one vertical product-list row: the current LtkWithProduct as Compose state, the CTA label,
 * a lifecycle owner and item content; its click lambdas forward to handlers that default to doing
 * nothing.
 */
package com.cyrorio.liketoknowit.compose.productlist.viewmodels

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import timber.log.Timber

class VerticalProductListRowVM(
    val ltkWithProduct: MutableState<LtkWithProduct>,
    private val onProductClick: (ltkWithProduct:LtkWithProduct) -> Unit = {},
    val ctaButtonText: String = "",
    private val onCtaButtonClick: (ltkWithProduct:LtkWithProduct) -> Unit = {},
    val owner: LifecycleOwner,
    var itemContent: ProductComposableItemContent,
) {
    var index: Int? = null

    val productClick: (LtkWithProduct) -> Unit = { ltkWithProduct ->
        Timber.d("VerticalProductListComposable: ProductClick")
        onProductClick(ltkWithProduct)
    }

    // Reads ltkWithProduct.value at click time, so the handler gets whatever the state holds then.
    val ctaButtonClick: () -> Unit = {
        onCtaButtonClick(ltkWithProduct.value)
    }

}
