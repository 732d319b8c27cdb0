/*
 * Wraps an upstream Int flow so that each collect sends values through a fresh
 * PostscriptVideoMapNotNullCollector. That collector swaps them for the video grid's visible count
 * and drops any that are not above the stored maximum.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("LocalVariableName")
class PostscriptVideoMapNotNullFlow(
    private val upstream: Flow<Int>, private val videoGridState: MutableState<LazyGridState>,
    private val state: CreatorShopVM
): Flow<Int> { override suspend fun collect(collector: FlowCollector<Int>) = upstream.collect(PostscriptVideoMapNotNullCollector(collector, videoGridState, state)) }
