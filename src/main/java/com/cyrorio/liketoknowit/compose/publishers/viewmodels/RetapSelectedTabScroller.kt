/*
 * A suspend function object that, when invoked, moves the view model's list state directly to a
 * fixed item without animation.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope

/** Scrolls the list to item index 2, shifted up by the retap top offset. */
private class RetapSelectedTabScroller(
    private val state: CreatorShopVM,
    private val selectedTabRetapTopOffsetPx: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val listState = state.listState
        // The offset is negated before the call, so an offset of 48 px reaches scrollToItem as
        // -48.
        listState.scrollToItem(2, -selectedTabRetapTopOffsetPx)
    }
}
