package com.cyrorio.liketoknowit.compose.collabs

/**
 * Shareable URL for a creator post.
 */
object LtkPostShareUrl {

    /**
     * trimEnd drops the base's trailing slash so the joined path has exactly one slash between
     * host and "post"; postId is appended as given, without URL encoding.
     */
    fun forPostId(postId: String): String =
        "https://www.market.example/".trimEnd('/') + "/post/" + postId
}
