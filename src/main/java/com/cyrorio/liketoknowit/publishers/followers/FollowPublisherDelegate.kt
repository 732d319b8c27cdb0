package com.cyrorio.liketoknowit.publishers.followers

import com.cyrorio.liketoknowit.publishers.model.Publisher

import kotlinx.coroutines.CoroutineScope

/**
 * Follow and unfollow launch their work in the given scope. runWhenDone gets a Boolean result and
 * defaults to a no-op, so callers may ignore the outcome.
 */
interface FollowPublisherDelegate {
    /**
     * Follows the [publisher] from the [page]
     */
    fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit = {}
    )

    /**
     * Unfollows the [publisher] from the [page]
     */
    fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit = {}
    )

    /**
     * The scope to use when launching follow or unfollow coroutines.
     */
    fun getFollowLifeCycleScope(): CoroutineScope
}
