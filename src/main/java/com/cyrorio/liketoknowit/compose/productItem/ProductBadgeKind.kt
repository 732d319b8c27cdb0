/*
 * Lists the four badge kinds a product item can take.
 */
package com.cyrorio.liketoknowit.compose.productItem

enum class ProductBadgeKind {
    None,
    Sale,
    PriceDrop,
    BackInStock,
}
