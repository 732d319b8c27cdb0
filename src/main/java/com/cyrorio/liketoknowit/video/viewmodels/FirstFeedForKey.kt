/*
 * Suspends until the preloader cache emits a pair keyed by currentKey, then returns that pair.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import kotlinx.coroutines.flow.first

internal suspend fun SwipeVideoFeedViewModel.firstFeedForKey(currentKey: String) =
    swipeVideoFeedPreloader.svfDataCacheFlow.first { it.first == currentKey }
