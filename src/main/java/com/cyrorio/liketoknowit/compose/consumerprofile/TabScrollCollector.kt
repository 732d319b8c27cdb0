/*
 * Applies pending deeplink state only on ConsumerProfile tab events. A consumed segment index sets
 * the profile segment page, and a consumed scroll flag animates the list to item 1.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyListState

import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

import kotlinx.coroutines.flow.FlowCollector

internal class TabScrollCollector(
    private val listState: LazyListState,
    private val vm: ConsumerProfileTabVM,
) : FlowCollector<Pair<TabScreen, Int>> {

    override suspend fun emit(value: Pair<TabScreen, Int>) {
        if (value.first != TabScreen.ConsumerProfile) return
        ConsumerProfileDeeplinkStore.consumeSegment()?.let { segmentIndex ->
            if (segmentIndex >= 0 && segmentIndex < vm.profilePageCount()) {
                vm.profileSegmentPage.intValue = segmentIndex
            }
        }
        if (ConsumerProfileDeeplinkStore.consumeScrollProfileTabRowToTop()) {
            listState.animateScrollToItem(index = 1)
        }
    }
}
