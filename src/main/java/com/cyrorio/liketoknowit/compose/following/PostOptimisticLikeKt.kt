/*
 * Likes a post on the client first, then runs the given network call; a post already liked is left
 * untouched.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import models.PostV3

fun PostV3.optimisticLike(
    postSavesCache: PostSavesCache? = null,
    networkCall: () -> Unit
) {
    if (hasLikedVideo.value) return

    updateHasLikedVideo(true)

    val newCount = likesCount.value + 1
    updateLikesCount(newCount)

    // The cache is only touched when the id is not blank.
    id.takeIf { it.isNotBlank() }?.let { postId ->
        postSavesCache?.setOptimisticCount(postId, newCount, saved = true)
    }

    networkCall()
}
