package com.cyrorio.liketoknowit.compose.productvariants

import kotlinx.coroutines.delay

/**
 * Side-effect for the initial reveal wait.
 * <p>
 * Marks the initial reveal complete after a short wait, if the content is ready by then.
 */
suspend fun initialRevealWaitEffect(
    initialRevealReady: Boolean,
    state: ProductVariantsVM,
) {
    if (!initialRevealReady) return
    if (state.isInitialProductVariantsRevealComplete().value) return

    delay(300)

    // Readiness is checked again after the delay because content may have changed during the 300
    // ms wait.
    if (!state.isInitialProductVariantsRevealContentReady()) return
    state.markInitialProductVariantsRevealComplete()
}
