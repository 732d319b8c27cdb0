/*
 * Turns a stream of visibility values into the view-model's inVisibleRegionDebounced flow: true is
 * applied at once, false only after 50 ms with no newer value.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class DebounceVisibilityCollector(
    private val debounceJob: Ref.ObjectRef<Job?>,
    private val vm: LTKVideoPlayerVM,
    private val scope: CoroutineScope,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Cancelling the pending false job keeps a brief hide from overwriting this true once
            // its delay ends.
            debounceJob.element?.cancel()
            debounceJob.element = null
            vm.inVisibleRegionDebounced.value = true
        } else {
            debounceJob.element?.cancel()
            // The job is kept in the shared reference so the next value, true or false, can cancel
            // it.
            debounceJob.element =
                scope.launch {
                    delay(50)
                    vm.inVisibleRegionDebounced.value = false
                }
        }
    }
}
