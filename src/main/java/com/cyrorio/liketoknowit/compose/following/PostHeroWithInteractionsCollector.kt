/*
 * Listens to a flow of post id strings and reacts only to ids that postSavesCache.matchesPostId
 * pairs with this collector's post. Each match calls applyToPostV3 with the cache and that post,
 * and every other emission is ignored.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.wishcollection.api.applyToPostV3

import kotlinx.coroutines.flow.FlowCollector

import models.PostV3

/**
 * Calls [com.cyrorio.liketoknowit.wishcollection.api.applyToPostV3] when an emitted post id
 * matches this post.
 */
internal class PostHeroWithInteractionsCollector<T>(
    private val postSavesCache: PostSavesCache,
    private val post: PostV3,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A match is decided by the cache, not by plain string equality, comparing the emitted
        // value against post.id.
        if (postSavesCache.matchesPostId(value, post.id)) {
            applyToPostV3(postSavesCache, post)
        }
    }
}
