/*
 * Flow that collects the source Boolean flow through CreatorsTabFilterCollector, so its collectors
 * receive only true emissions.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class CreatorsTabFilteredFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CreatorsTabFilterCollector(collector))
    }
}
