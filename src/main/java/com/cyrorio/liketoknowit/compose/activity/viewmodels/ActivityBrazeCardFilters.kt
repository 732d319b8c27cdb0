package com.cyrorio.liketoknowit.compose.activity.viewmodels

import com.braze.models.cards.Card

/** Braze [Card.getExtras] values used to separate activity (notification) cards from feed cards. */
internal const val FEED_TYPE_NOTIFICATION = "notification"
internal const val FEED_TYPE_EXTRA_KEY = "feed_type"

/**
 * Activity Center shows only notification activity cards (`feed_type == notification`).
 * Cards with missing or empty `feed_type` are treated as activity as well.
 */
internal fun List<Card>.filterCardsForActivityUi(): List<Card> =
    filter { it.isActivityFeedCard() }

/** Notification (activity) feed row, including cards with missing/empty `feed_type`. */
internal fun Card.isActivityFeedCard(): Boolean {
    val raw = extras[FEED_TYPE_EXTRA_KEY]
    // A card whose extras lack the key counts as activity, so only cards with a non-empty
    // feed_type other than "notification" are dropped.
    return raw == FEED_TYPE_NOTIFICATION || raw.isNullOrEmpty()
}
