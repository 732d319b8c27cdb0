/*
 * Draws one post of the grid section that follows the breaker. The grid calls invoke with the item
 * scope, the index within this section, the composer and change flags. It fills in the flags for
 * scope and index, and decides from them whether to recompose. It then reads the post at that
 * index and passes it to SearchPostGridItem with the position moved on by preBreakerCount, so
 * positions run on across both sections. A skipped call leaves the group's earlier output in
 * place.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.cyrorio.liketoknowit.compose.favoriteposts.GlobalSearchGridTapContext
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost

/**
 * Item content for the post section after the breaker; positions go on from the earlier section's
 * count.
 */
@OptIn(InternalComposeApi::class)
private class PostsAfterBreakerItemContent(
    private val items: List<LtkWithPublisher>,
    private val host: GlobalSearchScreenHost,
    private val preBreakerCount: Int,
    private val context: GlobalSearchGridTapContext
) : (LazyStaggeredGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "CN(index)436@20481L32:LazyStaggeredGridDsl.kt#fzvcnm")
        if (dirty and 0x6 == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        if (dirty and 0x30 == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // Example: scope unchanged (0x2) and index unchanged (0x10) give 0x12. The group still
        // runs, because only 0x92 allows a skip, and that needs 0x80 to come in with the caller's
        // flags.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) traceEventStart(-1466459515, dirty, -0x1, "androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed.<anonymous> (LazyStaggeredGridDsl.kt:436)")
            // The index is local to this section, so items is read from 0 without the offset; an
            // index past the list throws.
            val ltkWithPublisher = items[index]
            // Opened here and closed right after the item call; the two must stay paired or the
            // composer's groups go out of balance.
            composer.startReplaceGroup(1383652403)
            sourceInformation(composer, "CN(index,ltkWithPublisher)*970@42340L146:GlobalSearchTabbedSurface.kt#cqbdlg")
            // Position offset example: with preBreakerCount 6, index 0 is reported as 6. The
            // change flags are passed as 0 because the offset index no longer matches the caller's
            // index bits.
            SearchPostGridItem(host, preBreakerCount + index, ltkWithPublisher, context, composer, 0)
            composer.endReplaceGroup()
            // Guarded like the start call above, so trace starts and ends always pair up.
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
