/*
 * Writes each value it receives into state.allMaxFeedPostsSeen, the maximum that the all-grid
 * filter compares against.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.flow.FlowCollector

private class PostscriptAllSeenCollector(private val state: CreatorShopVM): FlowCollector<Int> { override suspend fun emit(value: Int) { state.allMaxFeedPostsSeen.intValue = value } }
