/*
 * Holds no state of its own. The flags read and write EventTrackingManager's fields, and the user
 * id goes to the app's Amplitude client.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.amplitude

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager

/**
 * The Amplitude adapter's view of the event gate, which EventTrackingManager keeps, and of the
 * Amplitude user.
 */
internal object AppEventTrackingManager {

    /**
     * A read always reflects the value EventTrackingManager holds, including changes made there
     * directly.
     */
    var _blockEvents: Boolean
        get() = EventTrackingManager._blockEvents
        set(value) {
            EventTrackingManager._blockEvents = value
        }

    fun setAllowEventGateOpen(open: Boolean) {
        EventTrackingManager.allowEventGateOpen = open
    }

    fun setUser(userId: String?) {
        RsApplication.appBase.amplitude.setUserId(userId)
    }
}
