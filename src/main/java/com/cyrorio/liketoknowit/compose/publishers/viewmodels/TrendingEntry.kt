package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publisher_flow.createpost.Post

/**
 * A product within a post, together with the image to show for it.
 */
data class TrendingEntry(
    val post: Post?,
    val productId: String,
    val imageUrl: String
)
