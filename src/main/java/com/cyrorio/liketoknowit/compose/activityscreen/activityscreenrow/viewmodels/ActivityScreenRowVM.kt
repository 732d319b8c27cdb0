/*
 * Turns one Braze card into the configuration for a row on the activity screen. Short news and
 * text announcement cards are both converted to an ActivityShortNewsCard and configured through
 * ActivityScreenRowShortNewsVM. Every other card type gives null.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.viewmodels

import com.braze.enums.CardType
import com.braze.models.cards.Card
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.viewmodels.ActivityScreenRowShortNewsVM

public data class ActivityScreenRowVM(
    val notificationItem: Card
) {
    /**
     * The result is typed Any?, so callers must check it for null and cast it to whatever
     * configureShortNewsCard returns.
     */
    public fun configureRow(): Any? {
        return when (notificationItem.cardType) {
            CardType.SHORT_NEWS, CardType.TEXT_ANNOUNCEMENT -> {
                // The cast depends on cardType matching the card's real class. If they do not
                // match, the cast throws ClassCastException.
                val card = if (notificationItem.cardType == CardType.SHORT_NEWS) {
                    ActivityShortNewsCard.initialize(notificationItem as ShortNewsCard)
                } else {
                    ActivityShortNewsCard.initialize(notificationItem as TextAnnouncementCard)
                }
                ActivityScreenRowShortNewsVM(card).configureShortNewsCard()
            }
            else -> null
        }
    }
}
