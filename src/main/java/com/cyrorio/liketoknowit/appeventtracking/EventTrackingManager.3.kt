/*
 * Singleton holding two private event-tracking flags, both starting false.
 */
package com.cyrorio.liketoknowit.appeventtracking

import org.koin.core.component.KoinComponent

object EventTrackingManager : KoinComponent {
    private var _blockEvents: Boolean = false
    private var allowEventGateOpen: Boolean = false

}
