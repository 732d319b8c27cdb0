package com.cyrorio.liketoknowit.video.ui

/** Chave com os dados registrados quando a transformação inicial é pulada. */
data class InitialTransformSkipLogKey(
    val reason: SkipReason,
    val videoSizeWidth: Int,
    val videoSizeHeight: Int,
    val nativeVideoWidth: Int,
    val nativeVideoHeight: Int,
    val intendedUri: String,
    val playerUri: String,
)
