/*
 * Holds the Braze content cards shown on the activity UI in a Compose snapshot list. refresh waits
 * a bounded time for Braze to be ready, fetches the cards, filters them for the activity UI and
 * replaces the list contents. clear empties the list. Under UI testing, both methods return early
 * and leave the list as it is.
 */
package com.cyrorio.liketoknowit.compose.activity.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.braze.models.cards.Card
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Upper bound, in milliseconds, on how long refresh waits for RsBrazeManager.awaitReady before
 * giving up.
 */
private const val BRAZE_READY_WAIT_TIMEOUT_MS = 8_000L

class PublisherBrazeContentFeeds {
    /**
     * The list is changed in place rather than reassigned, so Compose observers keep reading the
     * same instance across refreshes.
     */
    val activityCards: SnapshotStateList<Card> = mutableStateListOf<Card>()

    /**
     * @param userPullToRefresh When true, passes 500 as the cache max age to the Braze content card fetch;
     * otherwise null is passed.
     */
    suspend fun refresh(userPullToRefresh: Boolean = false) {
        if (RsApplication.appBase.isUiTesting) {
            Timber.d("PublisherBrazeContentFeeds: skip Braze refresh under isUiTesting")
            return
        }
        // withTimeoutOrNull yields null when the 8000 ms limit passes first. The method then
        // returns before fetching, so the cards from the last successful refresh stay visible.
        if (withTimeoutOrNull(BRAZE_READY_WAIT_TIMEOUT_MS) { RsBrazeManager.awaitReady() } == null) {
            Timber.w(
                "PublisherBrazeContentFeeds: Braze workspace not Ready after %dms; keeping current cards",
                BRAZE_READY_WAIT_TIMEOUT_MS,
            )
            return
        }
        val cacheMaxAgeSeconds = if (userPullToRefresh) 500L else null
        val cards = RsBrazeManager.fetchBrazeContentCards(cacheMaxAgeSeconds)
        val filteredCards = cards.filterCardsForActivityUi()
        // The list is cleared only after the fetch and filter have finished, so a suspended or
        // failed fetch never leaves it empty partway through.
        activityCards.clear()
        activityCards.addAll(filteredCards)
    }

    fun clear() {
        if (RsApplication.appBase.isUiTesting) {
            Timber.d("PublisherBrazeContentFeeds: skip clear under isUiTesting")
            return
        }
        activityCards.clear()
    }
}
