/*
 * Adapts a CollectionCardVM to ILazyItem; ItemContent draws the card by passing that same state
 * object to CollectionCardComposable.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem

class CollectionCardItemContent(val state: CollectionCardVM) : ILazyItem {

    @Composable
    override fun ItemContent() {
        CollectionCardComposable(state)
    }

}
