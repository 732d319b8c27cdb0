/*
 * Exposes Product::hasConsumerShopLink as a reusable (Product) -> Boolean value.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.hasConsumerShopLink

private val hasConsumerShopLinkPredicate: (Product) -> Boolean = Product::hasConsumerShopLink
