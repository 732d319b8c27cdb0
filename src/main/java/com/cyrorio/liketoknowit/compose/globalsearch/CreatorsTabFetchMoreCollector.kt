/*
 * Flow collector that, on each emission, asks the view model to search for more publishers, but
 * only while the host says more should be fetched.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel

import kotlinx.coroutines.flow.FlowCollector

private class CreatorsTabFetchMoreCollector(
    private val host: GlobalSearchScreenHost,
    private val vm: GlobalSearchViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The emitted value is not read here; dropping false values is left to
        // CreatorsTabFilterCollector.
        if (!host.shouldFetchMoreComposePublisherResults()) return
        vm.searchMoreComposePublishers()
    }
}
