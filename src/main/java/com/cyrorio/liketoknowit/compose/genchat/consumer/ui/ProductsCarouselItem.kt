/*
 * Renders one product card for a lazy row index, pairing the product with its LTK and the shared
 * carousel payload.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product

class ProductsCarouselItem(
    private val items: List<Product>,
    private val chatOpenPayload: GenChatCarouselOpenPayload?,
    private val ltkById: Map<String, LtkWithPublisher>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws for an index outside the list.
        val p = items[index]
        // A missing ltkId or map miss passes null.
        GenChatProductCardInner(
            product = p,
            ltkWithPublisher =
                p.ltkId
                    ?.let { ltkById[it] },
            chatOpenPayload = chatOpenPayload,
        )
    }
}
