/*
 * Orders IndexedValue items by index alone and ignores their values, so sorting gives ascending
 * index order.
 */
package com.cyrorio.liketoknowit.compose.comments

import kotlin.collections.IndexedValue
import kotlin.comparisons.compareValues

internal class IndexedValueComparator<T> : Comparator<IndexedValue<T>> {
    override fun compare(
        o1: IndexedValue<T>,
        o2: IndexedValue<T>
    ): Int = compareValues(
        o1.index,
        o2.index
    )
}
