/*
 * Draws one post of the grid section before the breaker. The grid calls invoke for each item with
 * its index. Once the change flags show that recomposition is needed, the post at that index goes
 * to SearchPostGridItem at the same position. Because position equals index here, unlike the
 * section after the breaker, the caller's index change bits can be passed on as they are.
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
 * Item content for the first post grid section; it passes the grid index straight through as the
 * post's position.
 */
@OptIn(InternalComposeApi::class)
private class PostsBeforeBreakerItemContent(
    private val items: List<LtkWithPublisher>,
    private val host: GlobalSearchScreenHost,
    private val context: GlobalSearchGridTapContext
) : (LazyStaggeredGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "CN(index)436@20481L32:LazyStaggeredGridDsl.kt#fzvcnm")
        // Bits 0x6 track whether the scope changed: 0x4 if changed, 0x2 if the same; they are only
        // computed when the caller left them unset.
        if (dirty and 0x6 == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        // Bits 0x30 do the same for index: 0x20 if changed, 0x10 if the same.
        if (dirty and 0x30 == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // Skipping is allowed only when the masked bits equal 0x92, which means the index is the
        // same and no other flagged input changed.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            // Tracing starts only while a trace is in progress; the end call below checks the same
            // thing, so starts and ends pair up.
            if (isTraceInProgress()) traceEventStart(-1466459515, dirty, -0x1, "androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed.<anonymous> (LazyStaggeredGridDsl.kt:436)")
            // Nothing clamps the index: one outside items throws IndexOutOfBoundsException.
            val ltkWithPublisher = items[index]
            // This group wraps only the item call and is closed right after it. Dropping
            // endReplaceGroup would leave the composer's groups unbalanced for every later item.
            composer.startReplaceGroup(655386980)
            sourceInformation(composer, "CN(index,ltkWithPublisher)*941@41061L73:GlobalSearchTabbedSurface.kt#cqbdlg")
            // Masking with 0x70 passes on only the index change bits, which match the position
            // parameter of the item call.
            SearchPostGridItem(host, index, ltkWithPublisher, context, composer, dirty and 0x70)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
