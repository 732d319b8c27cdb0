/*
 * Collects follow-list change events and routes each usable one to the view model: it is parked in
 * the deferred map while full-bleed video is active, and otherwise handled at once. Events of type
 * NONE, with a blank profile id or with no follower type are dropped.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import kotlinx.coroutines.flow.FlowCollector
import models.flows.flowlistchange.FlowListChange
import models.flows.flowlistchange.FlowListChangeType
import timber.log.Timber

class ObserveFollowChangesCollector(
    private val vm: ConsumerProfileTabVM,
) : FlowCollector<FlowListChange> {

    override suspend fun emit(change: FlowListChange) {
        try {
            if (change.changeType === FlowListChangeType.NONE) return
            val uid = change.profileId.takeIf { it.isNotBlank() } ?: return
            val type = change.followerType ?: return
            if (FullBleedVideoPresence.isActive.value) {
                // While full-bleed video is showing, keep only the latest change per (type, id).
                val key = type to uid
                // Writes to the deferred map hold the view model's own lock object for it.
                synchronized(vm.deferredFollowChangesLock) {
                    vm.deferredFollowChangesByKey[key] =
                        ConsumerProfileTabVM.DeferredFollowChange(
                            followerType = type,
                            changeType = change.changeType,
                            profileId = uid,
                        )
                }
                return
            }
            Timber.d(
                "ConsumerProfileTabVM followChangeEvent type=%s follower=%s id=%s",
                change.changeType,
                change.followerType,
                uid,
            )
            vm.handleFollowChange(type, change.changeType, uid)
        } catch (t: Exception) {
            // Exceptions are logged and swallowed here, so a failing event does not propagate out
            // of emit.
            Timber.w(t, "ConsumerProfileTabVM followChangeEvent handler error")
        }
    }
}
