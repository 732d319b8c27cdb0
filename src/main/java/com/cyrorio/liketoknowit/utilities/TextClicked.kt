package com.cyrorio.liketoknowit.utilities

/**
 * Posted on the bus when a tappable part of a text ([start] to [end] of [text]) is tapped: a
 * hashtag when [isHashtag]; [isFromLink] when it was a link rather than plain text.
 */
data class TextClicked(
    val text: String,
    val start: Int,
    val end: Int,
    val isHashtag: Boolean,
    val isFromLink: Boolean,
)
