package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Link preview metadata structure
 */
data class LinkPreviewMetadata(
    val url: String,
    val title: String?,
    val imageUrl: String?,
    val description: String?,
    val resolvedUrl: String = url
)
