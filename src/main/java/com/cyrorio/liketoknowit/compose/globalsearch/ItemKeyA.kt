/*
 * Adapts a two-argument key function to index-only lookups by fetching the item at each index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class ItemKeyA(private val key: (index: Int, item: Any) -> Any, private val items: List<LtkWithPublisher>) : (Int) -> Any { override fun invoke(index: Int) = key(index, items[index]) }
