/*
 * Three visibility modes for a product badge: automatic, visible or hidden.
 */
package com.cyrorio.liketoknowit.compose.productItem

sealed interface ProductBadgeVisibility {
    data object Automatic : ProductBadgeVisibility
    data object Visible : ProductBadgeVisibility
    data object Hidden : ProductBadgeVisibility
}
