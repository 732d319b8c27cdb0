/*
 * Wraps one profile's subscribed flag. On creation it either looks the profile up in
 * SubscribedListFlow or takes initialValue, then registers itself so the list can push later
 * changes through applyRemoteChange.
 */
package models.flows.subscribedflow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.flows.subscripedlistflow.SubscribedListFlow

/**
 * Holds one profile's subscription state as a StateFlow and registers itself with
 * SubscribedListFlow, which fans later changes out to it.
 */
class SubscribedFlow(
    var profileId: String,
    private val initialValue: Boolean,
    private val updateOnCreate: Boolean = true
) {
    private val _isSubscribed = MutableStateFlow(false)
    val isSubscribed: StateFlow<Boolean> = _isSubscribed.asStateFlow()

    init {
        if (updateOnCreate) {
            update()
        } else {
            _isSubscribed.value = initialValue
        }
        // Registration comes last, after the flag already holds its first value.
        SubscribedListFlow.register(this)
    }

    fun updateProfileId(value: String) {
        profileId = value
        // Changing the id reruns the lookup, so the flag follows the new profile.
        update()
    }

    /** A null result of checkSubscribed counts as not subscribed. */
    fun update() {
        _isSubscribed.value = SubscribedListFlow.checkSubscribed(profileId) != null
    }

    /**
     * Sets the flag directly, with no lookup; being internal, it can be called only from inside
     * this module.
     */
    internal fun applyRemoteChange(isSubscribed: Boolean) {
        _isSubscribed.value = isSubscribed
    }
}
