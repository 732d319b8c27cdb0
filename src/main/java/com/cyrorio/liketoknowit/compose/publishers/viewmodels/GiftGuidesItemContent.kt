/*
 * Draws one lazy-list row by reading the item at an index as a GiftGuide and passing its title,
 * cover URLs, product count and a remembered launch action to GiftGuideCard.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import models.GiftGuide

class GiftGuidesItemContent(
    private val items: List<Any>,
    private val coroutineScope: CoroutineScope,
    private val state: CreatorShopVM,
    private val owner: LifecycleOwner
) { @Composable operator fun invoke(scope: LazyItemScope, index: Int) { // Cast each item
    // Any item at this index that is not a GiftGuide throws ClassCastException.
    val productSet = items[index] as GiftGuide
    val setTitle = productSet.title ?: ""
    // Null URLs become an empty list, and a list of six keeps only its first four.
    val coverPhotoUrls = productSet.coverPhotoUrls?.take(4) ?: listOf()
    val numberOfProducts = productSet.productsCount?.toInt() ?: 0
    val action = remember(coroutineScope, productSet, state, owner) {
        GiftGuideLaunchAction(coroutineScope, productSet, state, owner)
    }
    GiftGuideCard(
        setTitle,
        coverPhotoUrls,
        numberOfProducts,
        action
    ) } }
