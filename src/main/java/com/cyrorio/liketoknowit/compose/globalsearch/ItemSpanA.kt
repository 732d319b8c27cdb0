/*
 * Gives a staggered grid its span for each position by looking up the item at that index and
 * passing both to span.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class ItemSpanA(private val span: (Int, LtkWithPublisher) -> StaggeredGridItemSpan, private val items: List<LtkWithPublisher>) : (Int) -> StaggeredGridItemSpan { override fun invoke(index: Int) = span(index, items[index]) }
