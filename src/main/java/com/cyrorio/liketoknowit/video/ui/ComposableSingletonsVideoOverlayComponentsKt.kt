package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.Composable

/** Lambda composable compartilhada que mostra o SeePostDetailsTooltip. */
object ComposableSingletonsVideoOverlayComponentsKt {
    /**
     * One shared instance, so each use reuses this lambda instead of creating a new one.
     */
    internal val seePostDetailsTooltipLambda: @Composable () -> Unit = { SeePostDetailsTooltip() }
}
