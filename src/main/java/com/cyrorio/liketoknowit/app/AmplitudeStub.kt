/*
 * Stands in for the Amplitude client: the tracking, identify, reset and user-id calls do nothing,
 * variant always yields null, and both ids are read from the current user.
 */
package com.cyrorio.liketoknowit.app

import com.amplitude.android.events.Identify
import com.amplitude.experiment.Variant
import com.cyrorio.liketoknowit.account.User

/**
 * Stub implementation of Amplitude.
 * Tracking calls are no-ops.
 */
class AmplitudeStub {

    fun track(event: String?, payload: Map<String, Any>? = null) {}
    fun identify(id: Identify) {}
    fun reset() {}
    fun setUserId(userId: String?) {}
    val userId: String? get() = User.currentUser?.userId
    /**
     * Returns the user id rather than a separate device id, so it equals userId and is null when
     * there is no current user.
     */
    val deviceId: String? get() = User.currentUser?.userId
    fun variant(experiment: String): Variant? = null
}
