/*
 * Pushes server save totals into the post-saves cache and into the matching hero post's likes
 * count; pairs with no hero whose post or LTK id matches, ignoring case, are skipped.
 */
package com.cyrorio.liketoknowit.compose.posts

/**
 * Updates the likes count of matching [FetchPosts.PostState] entries from per-LTK aggregate save counts.
 */
internal fun hydrateAggregateLikeCounts(
    pairs: List<Pair<String, Int>>,
    heroStatesSnapshot: List<FetchPosts.PostState>,
    posts: FetchPosts,
) {
    pairs.forEach { (ltkId, aggregate) ->
        val normalized = ltkId.lowercase()
        val hero =
            heroStatesSnapshot.find { hero ->
                hero.postV3.value.id.equals(normalized, ignoreCase = true) ||
                    hero.ltkHeroImageState.value.ltkWithPublisher.value.ltk.id.equals(
                        normalized,
                        ignoreCase = true,
                    )
            } ?: return@forEach
        val post = hero.postV3.value
        posts.postSavesCache.putServerCount(normalized, aggregate)
        val cacheAfter = posts.postSavesCache.getCount(normalized)
        // The cache value wins; if it is null, the larger count is kept, e.g. aggregate 3 against
        // current 5 gives 5.
        post.setLikesCountImmediate(cacheAfter ?: maxOf(aggregate, post.likesCount.value))
    }
}
