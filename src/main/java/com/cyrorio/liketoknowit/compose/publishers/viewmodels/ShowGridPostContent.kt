/*
 * Supplies a lazy grid's item content as an object. For each index it draws that post through
 * ShowPost with the shop VM, the index and the cell width.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import models.PostV3

class ShowGridPostContent(
    private val items: List<PostV3>,
    private val state: CreatorShopVM,
    private val cellWidth: Dp,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // The index must lie inside items, so items has to be the same list whose size the grid
        // was given.
        val post = items[i]
        com.cyrorio.liketoknowit.compose.publishers.viewmodels.ShowPost(
            state,
            post,
            i,
            cellWidth,
        )
    }
}
