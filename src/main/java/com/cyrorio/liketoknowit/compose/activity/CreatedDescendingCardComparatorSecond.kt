/*
 * Uses the same ordering as CreatedDescendingCardComparator: reversed compareValues on created,
 * with ties returning 0.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.braze.models.cards.Card
import java.util.Comparator

/** Newest `created` first. */
private class CreatedDescendingCardComparatorSecond : Comparator<Card> {
    override fun compare(o1: Card, o2: Card): Int = compareValues(o2.created, o1.created)
}
