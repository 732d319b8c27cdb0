/*
 * Invoking this calls fetchProducts once on the held GiftGuide, passing false, false and true in
 * that order.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import models.GiftGuide

private class ProductSetFetch(private val productSet: GiftGuide) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) { productSet.fetchProducts(
        false, false, true); } }
