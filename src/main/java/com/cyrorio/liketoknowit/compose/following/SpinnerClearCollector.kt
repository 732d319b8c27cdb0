/*
 * Clears the launch spinner with the happy-path reason when an emission reports both warm and
 * hasContent. A pair with either value false leaves the spinner alone, and each repeated true pair
 * calls clear again.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.SpinnerClearReason

import kotlinx.coroutines.flow.FlowCollector

internal class SpinnerClearCollector(
    private val state: FollowingScreenVM,
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (warm, hasContent) = value
        if (warm && hasContent) {
            state.clearLaunchSpinner(SpinnerClearReason.HAPPY_PATH)
        }
    }
}
