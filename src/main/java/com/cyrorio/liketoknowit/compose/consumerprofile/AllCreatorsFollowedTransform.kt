/*
 * Emits true only when every collected value is true; an empty array yields true, and a null slot
 * throws.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import kotlinx.coroutines.flow.FlowCollector

private class AllCreatorsFollowedTransform :
    suspend (FlowCollector<Boolean>, Array<Boolean?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, values: Array<Boolean?>) {
        collector.emit(values.all { it!! })
    }
}
