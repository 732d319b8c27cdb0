/*
 * Adapts a collector of any type to one of Boolean, casting each emitted value, which must
 * therefore be a Boolean.
 */
package com.cyrorio.liketoknowit.publishers.compose

import kotlinx.coroutines.flow.FlowCollector

class CloseKeyboardCollector<T>(
    private val unsafeFlow: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        unsafeFlow.emit(value as Boolean)
    }
}
