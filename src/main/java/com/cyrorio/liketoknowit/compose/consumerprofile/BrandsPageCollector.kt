/*
 * Passes each emitted Int, minus 3, to the brands tab's loadMoreIfNeeded; for example, 10 becomes
 * 7.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import kotlinx.coroutines.flow.FlowCollector

internal class BrandsPageCollector(
    private val vm: ConsumerProfileTabVM,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        vm.brandsTabState.loadMoreIfNeeded(value - 3)
    }
}
