package com.cyrorio.liketoknowit.compose.productvariants

import kotlinx.coroutines.delay

/**
 * Fallback that marks the initial reveal complete after a fixed timeout
 * while the initial skeleton is shown.
 */
suspend fun initialRevealTimeoutEffect(
    showInitialSkeleton: Boolean,
    state: ProductVariantsVM,
) {
    if (!showInitialSkeleton) return

    // Completion here ignores content readiness, so the skeleton never stays past 8 seconds.
    delay(8_000)
    state.markInitialProductVariantsRevealComplete()
}
