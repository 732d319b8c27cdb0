/*
 * Wraps an upstream Int flow so that each collect sends its values through a new
 * PostscriptAllMapNotNullCollector. That collector swaps them for the grid's visible count and
 * drops any that are not above the stored maximum.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("LocalVariableName")
class PostscriptAllMapNotNullFlow(
    private val upstream: Flow<Int>,
    private val allGridState: MutableState<LazyGridState>,
    private val state: CreatorShopVM
): Flow<Int> { override suspend fun collect(collector: FlowCollector<Int>) {
    return upstream.collect(PostscriptAllMapNotNullCollector(collector, allGridState, state))
} }
