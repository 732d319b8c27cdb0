/*
 * Forwards each emitted network speed to the view-model's applyLiveOverlay, which leaves the
 * player untouched when the speed is unchanged.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer

import kotlinx.coroutines.flow.FlowCollector

private class LiveOverlaySpeedCollector(
    private val vm: LTKVideoPlayerVM,
) : FlowCollector<CoilNetworkOptimizer.NetworkSpeed> {
    override suspend fun emit(value: CoilNetworkOptimizer.NetworkSpeed) {
        vm.applyLiveOverlay(value)
    }
}
