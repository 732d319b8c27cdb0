/*
 * Holds an observable following state for one profile and exposes it read-only as a StateFlow. On
 * creation, the state is either computed from FollowingListFlow or set to the given initial value.
 * Only after that is the instance registered with FollowingListFlow. Later calls to update either
 * recompute the state or overwrite it.
 */
package models.flows.followingflow

import common.extensions.KotlinExtensions.nullIfBlank
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

class FollowingFlow(
    var profileId: String,
    var followingType: FollowingFollowerType,
    private val initialValue: Boolean,
    private val updateOnCreate: Boolean = true
) {
    private val _isFollowing = MutableStateFlow(false)
    val isFollowing: StateFlow<Boolean> = _isFollowing.asStateFlow()

    init {
        if (updateOnCreate) {
            update()
        } else {
            _isFollowing.value = initialValue
        }
        FollowingListFlow.register(this)
    }

    fun updateProfileId(value: String) {
        profileId = value
        update()
    }

    fun update() {
        // The state is true only when the lookup returns a non-null, non-blank string; null or
        // blank gives false.
        _isFollowing.value = FollowingListFlow.checkFollowing(profileId)?.nullIfBlank() != null
    }

    fun update(isFollowing: Boolean) {
        _isFollowing.value = isFollowing
    }

    internal fun applyRemoteChange(isFollowing: Boolean) {
        _isFollowing.value = isFollowing
    }
}
