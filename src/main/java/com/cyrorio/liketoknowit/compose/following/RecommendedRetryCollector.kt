/*
 * On each true emission, requests recommended data first and then asks the view model to retry For
 * You if it was confirmed empty.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedRetryCollector(
    private val state: FollowingScreenVM,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            state.recommendedFetcher.fetchRecommendedData()
            state.retryForYouAfterConfirmedEmptyIfNeeded()
        }
    }
}
