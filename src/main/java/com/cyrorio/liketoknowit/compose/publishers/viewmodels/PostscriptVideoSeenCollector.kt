/*
 * Writes each value it receives into state.videoMaxFeedPostsSeen, the maximum that the video-grid
 * filter compares against.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.flow.FlowCollector

private class PostscriptVideoSeenCollector(private val state: CreatorShopVM): FlowCollector<Int> { override suspend fun emit(value: Int) { state.videoMaxFeedPostsSeen.intValue = value } }
