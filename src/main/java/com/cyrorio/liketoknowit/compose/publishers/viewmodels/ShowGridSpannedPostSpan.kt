/*
 * Adapts a span function that also wants the post to the scope-and-index form the lazy grid calls.
 * It looks up the post in items by the index the grid passes.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import models.PostV3

class ShowGridSpannedPostSpan(
    private val span: (LazyGridItemSpanScope, Int, PostV3) -> GridItemSpan,
    private val items: List<PostV3>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return span(scope, i, items[i])
    }
}
