/*
 * Passes on to the wrapped collector only values equal to true; all others are dropped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import kotlinx.coroutines.flow.FlowCollector

internal class CreatorsTabFilterCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value == true) collector.emit(value)
    }
}
