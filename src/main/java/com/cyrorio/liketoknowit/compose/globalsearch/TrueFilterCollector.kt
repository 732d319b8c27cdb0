/*
 * Filters a Boolean stream for a wrapped collector: true, false, true upstream reaches it as two
 * true emissions.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import kotlinx.coroutines.flow.FlowCollector

internal class TrueFilterCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // drop false emissions
        if (value) collector.emit(value)
    }
}
