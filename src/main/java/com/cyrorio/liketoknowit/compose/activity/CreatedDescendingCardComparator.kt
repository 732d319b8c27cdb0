/*
 * Swaps the arguments to compareValues so larger created values sort first; equal timestamps
 * compare as 0.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.braze.models.cards.Card
import java.util.Comparator

/** Newest `created` first. */
private class CreatedDescendingCardComparator : Comparator<Card> {
    override fun compare(o1: Card, o2: Card): Int = compareValues(o2.created, o1.created)
}
