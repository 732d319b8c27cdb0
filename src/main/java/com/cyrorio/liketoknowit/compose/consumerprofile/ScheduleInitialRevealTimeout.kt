package com.cyrorio.liketoknowit.compose.consumerprofile

/** While the initial skeleton is shown, marks the initial reveal complete after 8 seconds. */
internal suspend fun scheduleInitialRevealTimeout(
    showInitialSkeleton: Boolean,
    state: ConsumerProfileBrandsVM,
) {
    if (!showInitialSkeleton) return
    // Completion here does not check content readiness, so the skeleton is never shown longer than
    // eight seconds.
    kotlinx.coroutines.delay(8_000L)
    state.markInitialConsumerProfileBrandsRevealComplete()
}
