/*
 * Unregisters the content-cards subscriber when the awaiting coroutine is cancelled, whatever the
 * cause; a failure while removing the subscription is swallowed.
 */
package com.cyrorio.liketoknowit.braze

import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import kotlinx.coroutines.CoroutineScope

internal class ContentCardsCancelHandler(
    private val scope: CoroutineScope,
    private val braze: Braze,
    private val subscriber: ContentCardsSubscriber,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        runCatching {
            braze.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java)
        }
    }
}
