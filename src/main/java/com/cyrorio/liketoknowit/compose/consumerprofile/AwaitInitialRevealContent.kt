package com.cyrorio.liketoknowit.compose.consumerprofile

/**
 * If the initial reveal is ready and not yet complete, waits 300 ms and then marks it complete
 * once the brand content is ready.
 */
internal suspend fun awaitInitialRevealContent(
    initialRevealReady: Boolean,
    state: ConsumerProfileBrandsVM,
) {
    if (!initialRevealReady || state.isInitialConsumerProfileBrandsRevealComplete.value) return
    kotlinx.coroutines.delay(300L)
    // Readiness is checked again after the delay; if content is still not ready, this call leaves
    // the reveal incomplete.
    if (!state.isInitialConsumerProfileBrandsRevealContentReady()) return
    state.markInitialConsumerProfileBrandsRevealComplete()
}
