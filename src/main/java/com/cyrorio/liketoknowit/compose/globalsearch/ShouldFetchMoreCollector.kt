/*
 * Collector that, on each emission, asks the host whether more compose post results are needed and
 * only then has the view model search for more.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel

import kotlinx.coroutines.flow.FlowCollector

private class ShouldFetchMoreCollector(
    private val host: GlobalSearchScreenHost,
    private val vm: GlobalSearchViewModel
) : FlowCollector<Boolean> {
    /**
     * The emitted value itself is ignored.
     */
    override suspend fun emit(value: Boolean) {
        if (!host.shouldFetchMoreComposePostResults()) return
        vm.searchMoreComposePosts()
    }
}
