/*
 * A flow that collects its upstream through ReadyFilterCollector, so its collectors see only Ready
 * workspace states, in upstream order.
 */
package com.cyrorio.liketoknowit.braze

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReadyFilterFlow(
    private val upstream: Flow<BrazeWorkspaceState>,
) : Flow<BrazeWorkspaceState> {
    override suspend fun collect(collector: FlowCollector<BrazeWorkspaceState>) {
        upstream.collect(ReadyFilterCollector(collector))
    }
}
