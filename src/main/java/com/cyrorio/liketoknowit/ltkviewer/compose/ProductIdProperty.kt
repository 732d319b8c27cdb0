/*
 * Exposes Product::id as a reusable (Product) -> String value.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.Product

private val productIdProperty: (Product) -> String = Product::id
