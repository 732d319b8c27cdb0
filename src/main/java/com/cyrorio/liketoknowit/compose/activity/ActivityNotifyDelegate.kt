/*
 * Implementers receive all three values in one call and choose what to refresh.
 */
package com.cyrorio.liketoknowit.compose.activity

/**
 * Told when an activity-center fetch has cards: the lazy state to notify, how many cards, and the
 * payload (ActivityCardsNotifyPayload, or null after a failure).
 */
interface ActivityNotifyDelegate {
    fun notifyChange(notifyMainLazyState: Int, itemCount: Int, payload: Any?)
}
