/*
 * Loads posts and stats for a publisher slice plus following-profile avatars, then hands both to
 * the main scope for display.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.discoverv2.RecommendedCreatorsPostsLoader
import com.cyrorio.liketoknowit.publishers.model.Publisher

import common.CoroutineScope

import kotlinx.coroutines.launch

internal suspend fun ConsumerProfileTabVM.loadDiscoverCarousel(slice: List<Publisher>) {
    val enriched = RecommendedCreatorsPostsLoader.enrichWithPostsAndStats(api, slice)
    val avatars = RecommendedCreatorsPostsLoader.fetchFollowingProfileAvatarUrls(repo)
    // Null avatar URLs are dropped before publishing.
    CoroutineScope.mainScope.launch { applyDiscoverCarousel(enriched, avatars.filterNotNull()) }
}
