/*
 * Adapts a per-item span function to the grid's index-based span lookup, so each span can depend
 * on the item at that index.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ShowGridItemSpan<T>(
    private val span: (LazyGridItemSpanScope, Int, T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
