package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.posts.FetchPosts

import models.Meta

/**
 * Captured state of a single feed tab for per-tab restoration.
 */
internal class TabFeedSnapshot(
    val heroStates: List<FetchPosts.PostState>,
    val items: List<ActivityVM>,
    val meta: Meta,
    val isFirstFetch: Boolean
)
