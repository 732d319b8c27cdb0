/*
 * Flow collector that ignores each emitted string set and asks the VM to recompute its state.
 */
package com.cyrorio.liketoknowit.compose.comments

import kotlinx.coroutines.flow.FlowCollector

internal class RecomputeCollector(
    private val vm: CommentSheetVM
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        vm.recomputeState()
    }
}
