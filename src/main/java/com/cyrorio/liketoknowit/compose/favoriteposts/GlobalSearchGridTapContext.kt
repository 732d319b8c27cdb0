package com.cyrorio.liketoknowit.compose.favoriteposts

/** First 20 post ids and their creator ids, kept for a grid tap. */
data class GlobalSearchGridTapContext(
    val first20PostIds: List<String>,
    val first20CreatorIds: List<String>,
)
