/*
 * Orders chat messages by publishedAt through compareValues, so earlier values sort first.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import kotlin.comparisons.compareValues

class PublishedAtComparator<T> : Comparator<ChatMessage> {
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        compareValues(a.publishedAt, b.publishedAt)
}
