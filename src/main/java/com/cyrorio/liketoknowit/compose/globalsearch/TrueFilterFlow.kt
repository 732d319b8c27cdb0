package com.cyrorio.liketoknowit.compose.globalsearch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the upstream flow so each emission is forwarded only when true.
 */
private class TrueFilterFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    /**
     * Each collection wraps its own collector, so every collector gets its own filter over the
     * upstream.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) = upstream.collect(TrueFilterCollector(collector))
}
