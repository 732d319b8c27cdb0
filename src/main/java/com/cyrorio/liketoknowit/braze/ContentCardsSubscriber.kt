/*
 * Receives content-cards updates for one awaiting coroutine, unsubscribes itself, caches the cards
 * in the manager and resumes that coroutine with them; the shared flag lets only the first
 * accepted update resume it.
 */
package com.cyrorio.liketoknowit.braze

import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.Card
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class ContentCardsSubscriber(
    private val acceptOffline: Boolean,
    private val resumed: AtomicBoolean,
    private val cont: CancellableContinuation<List<Card>>,
    private val braze: Braze,
) : IEventSubscriber<ContentCardsUpdatedEvent> {
    override fun trigger(message: ContentCardsUpdatedEvent) {
        // Updates from offline storage are ignored unless accepted, which keeps the subscription
        // alive for a network result.
        if (!acceptOffline && message.isFromOfflineStorage) return
        runCatching {
            braze.removeSingleSubscription(this, ContentCardsUpdatedEvent::class.java)
        }
        if (!resumed.compareAndSet(false, true)) return
        // Record the last card request as now plus 5 seconds.
        RsBrazeManager.lastBrazeCardRequest = java.time.Instant.now().plusSeconds(5)
        if (cont.isActive) {
            try {
                val fresh = message.allCards.toList()
                RsBrazeManager.cachedContentCards.set(fresh)
                cont.resume(fresh)
            } catch (throwable: Exception) {
                Timber.e(throwable, "RsBrazeManager: Error parsing Braze cards")
                // If reading the cards fails, the caller still resumes, with an empty list.
                runCatching { cont.resume(emptyList()) }
            }
        }
    }
}
