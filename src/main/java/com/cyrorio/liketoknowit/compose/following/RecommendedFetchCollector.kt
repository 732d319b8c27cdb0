/*
 * Requests recommended data on each emission where the user is authed and the screen is in home
 * mode. Any other pair does nothing, and repeated true pairs request again.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedFetchCollector(
    private val state: FollowingScreenVM,
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (isAuthed, isHomeMode) = value
        if (isAuthed && isHomeMode) {
            state.recommendedFetcher.fetchRecommendedData()
        }
    }
}
