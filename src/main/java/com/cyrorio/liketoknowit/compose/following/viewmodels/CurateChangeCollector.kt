/*
 * Forwards each CurateChange collected from a flow to the view model's applyCurateChange, waiting
 * for each before the next.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.curate.CurateChange

import kotlinx.coroutines.flow.FlowCollector

private class CurateChangeCollector(private val vm: FollowingScreenVM) : FlowCollector<CurateChange> {
    override suspend fun emit(value: CurateChange) {
        vm.applyCurateChange(value)
    }
}
