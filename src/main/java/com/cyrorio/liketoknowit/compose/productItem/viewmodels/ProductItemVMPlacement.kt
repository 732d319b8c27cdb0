/*
 * Enumerates the three detail layouts a product item can choose between.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

/** Where a product item shows its details: not at all, below the image or to its right. */
enum class ProductItemVMPlacement {
    NONE,
    BELOW,
    TO_THE_RIGHT,
}
