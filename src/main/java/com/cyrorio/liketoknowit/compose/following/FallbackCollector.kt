/*
 * Reacts to a Boolean flow: each true emission asks the view model to fall back to following when
 * the segment is empty, and false is ignored.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

import kotlinx.coroutines.flow.FlowCollector

internal class FallbackCollector(
    private val state: FollowingScreenVM,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            state.fallBackToFollowingWhenSegmentEmpty()
        }
    }
}
