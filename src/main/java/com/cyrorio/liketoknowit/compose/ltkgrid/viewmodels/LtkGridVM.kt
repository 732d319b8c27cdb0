/*
 * Wraps one LTK in a fixed-width hero image view model with 4 dp padding and exposes it as a lazy
 * grid item. Clicking the image posts a selection event on the main bus, carrying the LTK and its
 * index, but only when the network check passes.
 */
package com.cyrorio.liketoknowit.compose.ltkgrid.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

class LtkGridVM(var index: Int, val ltkWithPublisher: LtkWithPublisher) {
    val item: ILazyItem

    init {
        val padding = PaddingValues(4.dp)

        val vm = LtkHeroImageVM(
            index = index,
            ltkWithPublisher = mutableStateOf(ltkWithPublisher),
            sale = ltkWithPublisher.saleForProducts,
            padding = padding,
            style = Style.FIXED_WIDTH
        )

            // Reads index at click time, not at build time, so reassigning index later changes the
            // event's target index.
            vm.onClick = {
                if (NetworkUtilities.isOnlineOrToast()) {
                    val ev = LtkSelectedEvent(
                        ltkWithPublisher = this.ltkWithPublisher,
                        targetIndex = this.index
                    )
                    MainBus.sBus.post(ev)
                }
            }

        // The hero image view model keeps the index it was built with, even if index is reassigned
        // later.
        item = LtkHeroImageComposableItemContent(vm)
    }
}
