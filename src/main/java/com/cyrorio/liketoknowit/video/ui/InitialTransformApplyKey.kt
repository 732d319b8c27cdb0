package com.cyrorio.liketoknowit.video.ui

/** Chave com as dimensões e URIs para as quais a transformação inicial é aplicada. */
data class InitialTransformApplyKey(
    val width: Int,
    val height: Int,
    val viewWidth: Int,
    val viewHeight: Int,
    val intendedUri: String,
    val playerUri: String,
)
