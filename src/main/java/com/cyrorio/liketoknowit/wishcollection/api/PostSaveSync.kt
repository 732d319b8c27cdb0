/*
 * Moves save state from the lists service into PostSavesCache, and from the cache onto PostV3
 * objects on screen. Server answers enter the cache through setSavedFromServer and putServerCount.
 * applyToPostV3 then shows the cache's state on a post, and syncPostSaveCacheToHeroStates does the
 * same for every matching feed state.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.await
import models.PostV3
import models.socialproof.PostStat

/**
 * Which of [postIds] the user saved to a list, asked of the lists service.
 */
suspend fun fetchSavedPostIdsFromLists(postIds: List<String>): List<String> {
    // An empty query returns without a network call.
    if (postIds.isEmpty()) return emptyList()
    // await suspends until the Single answers and rethrows its error. Statuses that are not saved,
    // or that have no entity id, are dropped.
    return ConsumerListsRepository().checkPostsSaved(postIds).await()
        .filter { it.saved }
        .mapNotNull { it.entityId }
}

/** The user's saves among [ltkIds], as likes. */
fun fetchSavedLikesDelta(consumerListsRepository: ConsumerListsRepository, ltkIds: List<String>): Single<LikesMainDelta> =
    consumerListsRepository.checkPostsSaved(ltkIds)
        .map { statuses ->
            LikesMainDelta().apply {
                // Each saved entity id becomes one Like, so the delta holds only saves.
                likes = statuses.filter { it.saved }.mapNotNull { it.entityId }.map { Like(it) }.toMutableList()
            }
        }
        .subscribeOn(Schedulers.io())

/** The server reports these posts as saved by the user. */
fun applySavedPostIdsFromServer(cache: PostSavesCache, postIds: Collection<String>) {
    postIds.forEach { cache.setSavedFromServer(it, true) }
}

/** The server's save counts of posts. */
fun applyPostStatsFromServer(cache: PostSavesCache, postStats: List<PostStat>) {
    // Stats missing a post id or a like count are skipped rather than written as zero.
    postStats.forEach { stat ->
        val id = stat.postId ?: return@forEach
        val likes = stat.likes ?: return@forEach
        cache.putServerCount(id, likes)
    }
}

/** Shows the cache's count and saved state on [post]. */
fun applyToPostV3(cache: PostSavesCache, post: PostV3) {
    if (post.id.isBlank()) return
    // The post's current count and saved flag go to the cache along with the id, and the values
    // the cache returns are set on the post at once.
    post.setLikesCountImmediate(cache.effectiveDisplayCount(post.id, post.likesCount.value))
    post.setHasLikedVideoImmediate(cache.effectiveSavedByViewer(post.id, post.hasLikedVideo.value))
}

/** Asks which of [posts] the user saved and records the answer for each. */
suspend fun hydrateSavedStateForPosts(posts: List<PostV3>, cache: PostSavesCache) {
    val ids = posts.map { it.id }.filter { it.isNotBlank() }
    if (ids.isEmpty()) return
    // Both sides are normalized before comparing, and every id asked about is set, false included.
    // For ids "AB" and "cd" with the service returning "ab", "AB" is marked saved and "cd"
    // unsaved.
    val saved = fetchSavedPostIdsFromLists(ids).map { it.normalizedSavedEntityKey() }.toSet()
    ids.forEach { cache.setSavedFromServer(it, it.normalizedSavedEntityKey() in saved) }
}

/** Shows the cache's state on the hero of post [postId] wherever the feed shows it. */
fun syncPostSaveCacheToHeroStates(postId: String, cache: PostSavesCache, states: List<FetchPosts.PostState>) {
    states.forEach { state ->
        val post = state.postV3.value
        if (cache.matchesPostId(postId, post.id)) applyToPostV3(cache, post)
    }
}
