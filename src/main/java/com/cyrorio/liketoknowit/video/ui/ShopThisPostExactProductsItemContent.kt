/*
 * Item content for a lazy grid of exact products, written directly against the Composer. For each
 * index it works out whether the scope or the index changed. When either did, or when the composer
 * demands a run, it casts the item to Product and emits one WatchDrawerProductTile inside a
 * replace group; otherwise it skips to the group end and keeps the earlier output. The constructor
 * values are not part of the skip check; only scope and index are.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product

import models.flows.video.viewmodels.CreatorVideoVM

// Item content of the products grid: renders one [WatchDrawerProductTile] per index,
// skipping when neither the scope nor the index has changed.
@OptIn(ComposeCompilerApi::class, InternalComposeApi::class)
internal class ShopThisPostExactProductsItemContent<T>(
    private val items: List<T>,
    private val ltkWithPublisher: LtkWithPublisher,
    private val item: CreatorVideoVM,
    private val theme: ShopDrawerTheme,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    /**
     * Follows the composable calling convention: the composer to record into, plus the caller's
     * changed bitmask.
     */
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Records source position data for tooling; it does not change what is emitted.
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        // dirty starts as the caller's flags and gains bits for each parameter whose state the
        // caller left unknown.
        var dirty = changed
        // When bits 1-2 of changed are clear, the scope's state is unknown, so it is compared
        // here: 4 marks changed, 2 marks unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // The same check for index in bits 4-5 (0x30): 32 marks changed, 16 marks unchanged.
        if ((changed and 0x30) == 0) {
            // Example: changed 0 with an unchanged scope and index ends at dirty 2 or 16 = 18. 18
            // masked with 0x93 stays 18, not 146, so the body below still runs, because bit 7
            // comes only from the caller's changed.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The mask 0x93 keeps both "unchanged" bits plus bits 0 and 7. A result of 146 (128+16+2)
        // lets the body be skipped.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            // A trace event is opened only while a trace is recording; the end call below is
            // guarded the same way, so the two stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)",
                )
            }
            // Throws ClassCastException if an item is not a Product.
            val product = items[index] as Product
            // Every tile is wrapped in its own replace group, so its slots stay separate from the
            // surrounding content.
            composer.startReplaceGroup(1087914248)
            // Records the tile's own source position inside the replace group.
            sourceInformation(composer, "CN(product)*382@17185L215:WatchShopThisPostDrawer.kt#juoaok")
            // The lambda captures this index's product together with the constructor values that
            // the tile needs.
            val tile: @Composable () -> Unit = {
                WatchDrawerProductTile(product, ltkWithPublisher, item.post.id, theme)
            }
            // A composable lambda is invoked with the composer and the changed flags.
            @Suppress("UNCHECKED_CAST")
            (tile as (Composer, Int) -> Unit)(composer, 0)
            // Closes the replace group opened above; the start and end calls must stay balanced on
            // this path.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // Returning here keeps the skip call below from running after content was emitted.
            return
        }
        // Skipped: the content emitted earlier stays in place.
        composer.skipToGroupEnd()
    }
}
