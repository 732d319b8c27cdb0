package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.posts.FetchPosts

import models.PostV3

/**
 * Hero state and post lookups used by the favorite posts list.
 *
 * Fields:
 *  - [heroStatesSnapshot]: the hero post states.
 *  - [ltkHeroImageStates]: the hero image view models as a list.
 *  - [ltkHeroImageStateById]: the same view models keyed by id.
 *  - [postV3ById]: post states keyed by id.
 */
data class FavoritePostsHeroLookups(
    val heroStatesSnapshot: List<FetchPosts.PostState>,
    val ltkHeroImageStates: List<LtkHeroImageVM>,
    val ltkHeroImageStateById: Map<String, LtkHeroImageVM>,
    val postV3ById: Map<String, MutableState<PostV3>>
)
