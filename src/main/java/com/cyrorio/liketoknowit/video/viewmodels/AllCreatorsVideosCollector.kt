/*
 * Receives key-tagged creator video results from a flow and publishes each one to the view model's
 * state only when its key matches the key the view model currently expects.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import models.flows.video.flows.AllCreatorsVideosFlow

internal class AllCreatorsVideosCollector(
    private val viewModel: SwipeVideoFeedViewModel
) : FlowCollector<Pair<String, AllCreatorsVideosFlow>> {
    override suspend fun emit(value: Pair<String, AllCreatorsVideosFlow>) {
        val (key, data) = value
        // Verify this data is for the key we're viewing
        if (key == viewModel.expectedDataKey) {
            viewModel._allCreatorsVideos.value = data
        }
    }
}
