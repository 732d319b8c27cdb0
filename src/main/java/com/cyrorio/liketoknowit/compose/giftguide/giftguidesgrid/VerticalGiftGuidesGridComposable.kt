/*
 * Renders a VerticalGiftGuidesGridVM as a fixed-column lazy grid: one cell per product collection
 * view model, drawn by GiftGuideProductCollectionsComposable, plus an optional trailing button
 * that spans the whole row.
 */
package com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.viewmodels.VerticalGiftGuidesGridVM
import com.cyrorio.liketoknowit.compose.giftguide.productcollections.GiftGuideProductCollectionsComposable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

/**
 * The gift guides of [vm] as a grid of product collections, [vm]'s columns wide; with its
 * showAllGiftGuidesButton and a category, a last full-width button opens the category's browse
 * page. [publisherId] names the creator whose guides these are (null for guides of many creators).
 */
@Composable
fun VerticalGiftGuidesGridComposable(vm: VerticalGiftGuidesGridVM, publisherId: String? = null) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(vm.columns),
        modifier = Modifier
            .fillMaxSize()
            .testTag("gift_guides_grid_" + (publisherId ?: "all")),
        contentPadding = PaddingValues(vm.padding),
    ) {
        // One cell per collection view model, in list order; the index that itemsIndexed supplies
        // is unused.
        itemsIndexed(vm.giftGuideProductCollectionsVM) { _, collectionVM ->
            GiftGuideProductCollectionsComposable(collectionVM)
        }
        // Copied into a local so that the null check below also holds inside the click lambda.
        val category = vm.category
        if (vm.showAllGiftGuidesButton && category != null) {
            // maxLineSpan makes the button take the full row, whatever vm.columns is.
            item(span = { GridItemSpan(maxLineSpan) }) {
                TextButton(onClick = {
                    ScreenNavigation.showGiftGuideBrowseAllPage(category.key ?: "", owner = vm.owner)
                }) {
                    Text(text = stringResource(id = R.string.see_all))
                }
            }
        }
    }
}
