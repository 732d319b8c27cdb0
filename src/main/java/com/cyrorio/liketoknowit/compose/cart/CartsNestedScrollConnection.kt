/*
 * Runs after every nested scroll pass and recomputes from the carts list position whether pull to
 * refresh may start. It never consumes any scroll.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/**
 * Scrolling of the carts list: pull to refresh is active only while the list is at its top.
 */
class CartsNestedScrollConnection(private val vm: LTKShoppingCartDataVM) : NestedScrollConnection {

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        val listState = vm.mainLazyListState
        // This is true only at item 0 with zero offset, so even a one-pixel scroll into the first
        // item turns refresh off.
        vm.isPullToRefreshActive.value =
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
        // Returning Offset.Zero leaves all leftover scroll to the parent.
        return Offset.Zero
    }
}
