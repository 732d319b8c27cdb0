/*
 * Pairs a list of Braze cards with a flag telling whether refresh finished.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.braze.models.cards.Card

data class ActivityCardsNotifyPayload(
    val cards: List<Card>,
    val finishedRefresh: Boolean,
)
