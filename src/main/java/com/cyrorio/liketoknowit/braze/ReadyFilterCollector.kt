/*
 * Wraps a downstream collector for ReadyFilterFlow: each upstream state is checked, and non-Ready
 * states are dropped without reaching or suspending the downstream collector.
 */
package com.cyrorio.liketoknowit.braze

import kotlinx.coroutines.flow.FlowCollector

/** Forwards only [BrazeWorkspaceState.Ready] states. */
internal class ReadyFilterCollector(
    private val downstream: FlowCollector<BrazeWorkspaceState>,
) : FlowCollector<BrazeWorkspaceState> {
    override suspend fun emit(value: BrazeWorkspaceState) {
        if (value is BrazeWorkspaceState.Ready) {
            downstream.emit(value)
        }
    }
}
