/*
 * Suspends until Braze delivers a content-cards update and returns its cards, using a subscriber
 * registered before the refresh request and a cancellation handler that unregisters it; if the
 * request throws, it unsubscribes and returns fallback cards.
 */
package com.cyrorio.liketoknowit.braze

import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.cards.Card
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CoroutineScope.awaitContentCardsRefresh(
    braze: Braze,
    acceptOffline: Boolean,
): List<Card> = suspendCancellableCoroutine { cont ->
    val resumed = AtomicBoolean(false)
    val subscriber = ContentCardsSubscriber(acceptOffline, resumed, cont, braze)
    // Subscribing before the refresh request means an update that fires during the request is not
    // missed.
    braze.subscribeToContentCardsUpdates(subscriber)
    cont.invokeOnCancellation(ContentCardsCancelHandler(this, braze, subscriber))
    try {
        braze.requestContentCardsRefresh()
    } catch (e: Exception) {
        runCatching {
            braze.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java)
        }
        cont.resume(RsBrazeManager.fallbackContentCards(braze))
    }
}
