/*
 * Loads Activity Center cards and reports them to a delegate in up to two passes. First it sends
 * the cached activity cards, if there are any, marked unfinished. It then runs a network refresh
 * through the screen state and re-reads the shared card list. Finally it sends the filtered result
 * marked finished. Refresh failures are only logged, so the second pass still happens, and errors
 * while sending it fall back to an empty notification with a null payload.
 */
package com.cyrorio.liketoknowit.compose.activity.viewmodels

import com.cyrorio.liketoknowit.compose.activity.ActivityCardsNotifyPayload
import com.cyrorio.liketoknowit.compose.activity.ActivityNotifyDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.koin.core.component.KoinComponent

import timber.log.Timber

class ActivityViewModel: KoinComponent {

    /**
     * Work runs in a coroutine launched in the caller's scope, so this returns before any card is
     * loaded.
     */
    fun fetchActivityCenterCards(
        coroutineScope: CoroutineScope,
        notifyDelegate: ActivityNotifyDelegate,
        state: ActivityDataVM
    ) {
        coroutineScope.launch {
            // toList copies the shared card list before filtering, so changes made to it during
            // the refresh don't alter this first batch.
            val activityUi = state.activityCards.toList().filterCardsForActivityUi()
            // Cached cards are shown first with finishedRefresh = false, so the screen isn't empty while
            // the network refresh runs.
            if (activityUi.isNotEmpty()) {
                try {
                    notifyDelegate.notifyChange(
                        notifyMainLazyState = 0,
                        itemCount = activityUi.size,
                        payload = ActivityCardsNotifyPayload(
                            cards = activityUi,
                            finishedRefresh = false
                        )
                    )
                } catch (e: ClassCastException) {
                    Timber.e(e)
                }
            }

            try {
                // Reads and clears the user-pull flag set by refreshData, so only a
                // pull-to-refresh requests a forced refresh; catching Throwable keeps the final
                // notification from being skipped.
                state.refreshFeedFromNetwork()
            } catch (throwable: Throwable) {
                Timber.e(throwable)
            }

            // Filtered again after the refresh; e.g. five cards where one has feed_type "promo"
            // give itemCount 4 and finishedRefresh = true.
            val cards = state.activityCards.toList().filterCardsForActivityUi()
            try {
                Timber.d("activityCardsResponse size : ${cards.size}")
                notifyDelegate.notifyChange(
                    notifyMainLazyState = 0,
                    itemCount = cards.size,
                    payload = ActivityCardsNotifyPayload(
                        cards = cards,
                        finishedRefresh = true
                    )
                )
            } catch (e: ClassCastException) {
                Timber.e(e, "ActivityViewModel: ClassCastException fetching cards")
                // Each failure branch sends itemCount 0 with a null payload, so the delegate still
                // gets a closing notification without cards.
                notifyDelegate.notifyChange(
                    notifyMainLazyState = 0,
                    itemCount = 0,
                    payload = null
                )
            } catch (e: JSONException) {
                Timber.e(e, "ActivityViewModel: JSONException parsing Braze cards")
                notifyDelegate.notifyChange(
                    notifyMainLazyState = 0,
                    itemCount = 0,
                    payload = null
                )
            } catch (e: Exception) {
                Timber.e(e, "ActivityViewModel: Error fetching activity cards")
                notifyDelegate.notifyChange(
                    notifyMainLazyState = 0,
                    itemCount = 0,
                    payload = null
                )
            }
        }
    }
}
