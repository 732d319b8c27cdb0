/*
 * Holds one product item's state as Compose states, so the UI recomposes when the product or the
 * highlight changes. openShopNow reuses the tap callback and hands it a one-element list. deepCopy
 * gives the copy fresh states but shares the same callback.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * The product a product item shows, what a tap on it does (given the product and the list it sits
 * in), and whether it is the highlighted one.
 */
class ProductVM(
    val ltkWithProduct: MutableState<LtkWithProduct>,
    var onClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit = { _, _ -> },
    val highlighted: MutableState<Boolean> = mutableStateOf(false),
) {
    /** The shop-now button of the item: does what a tap on the product does. */
    fun openShopNow() {
        // The list holds just this product, so the callback sees it as the only one in its list.
        onClick(ltkWithProduct.value, listOf(ltkWithProduct.value))
    }

    /** A copy with its own states, so changing the copy leaves this one as it is. */
    fun deepCopy(): ProductVM = ProductVM(
        ltkWithProduct = mutableStateOf(ltkWithProduct.value),
        onClick = onClick,
        highlighted = mutableStateOf(highlighted.value),
    )
}
