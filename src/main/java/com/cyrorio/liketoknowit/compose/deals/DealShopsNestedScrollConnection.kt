/*
 * Nested-scroll hook that switches pull-to-refresh on only while the main list rests at its very
 * top. On each scroll, onPreScroll first clears the flag and onPostScroll then sets it again from
 * the list position. No scroll offset is ever consumed, so the child list scrolls normally.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class DealShopsNestedScrollConnection(private val state: DealDataVM) : NestedScrollConnection {

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return super.onPostFling(consumed, available)
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        return super.onPreFling(available)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        state.isPullToRefreshActive.value = false
        return Offset.Zero
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        // True only when item 0 is first visible and scrolled by zero pixels; index 0 with an
        // offset of 12 leaves refresh off.
        state.isPullToRefreshActive.value = state.mainLazyListState.firstVisibleItemIndex == 0 && state.mainLazyListState.firstVisibleItemScrollOffset == 0
        return Offset.Zero
    }
}
