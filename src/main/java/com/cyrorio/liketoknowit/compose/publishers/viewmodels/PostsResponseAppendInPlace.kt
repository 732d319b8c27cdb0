/*
 * Merges a later page into an accumulated PostsResponse by mutating the receiver.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** Appends the lists of [other] onto this in place (postProducts excepted); replaces meta/commentLimits. */
internal fun PostsResponse.appendInPlace(other: PostsResponse) {
    // A null list on the receiver skips the append, and a null list on the other side adds
    // nothing.
    activities?.addAll(other.activities ?: emptyList())
    posts?.addAll(other.posts ?: emptyList())
    coverPhotos?.addAll(other.coverPhotos ?: emptyList())
    mediaObjects?.addAll(other.mediaObjects ?: emptyList())
    profiles?.addAll(other.profiles ?: emptyList())
    products?.addAll(other.products ?: emptyList())
    productDetails?.addAll(other.productDetails ?: emptyList())
    productReferences?.addAll(other.productReferences ?: emptyList())
    commentCounts?.addAll(other.commentCounts ?: emptyList())
    // This is a replacement, not a merge, so a null from the other page clears it.
    commentLimits = other.commentLimits
    topComments?.addAll(other.topComments ?: emptyList())
    meta = other.meta
}
