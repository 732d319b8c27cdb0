/*
 * Turns an index into a key by handing the key function both the index and that list item.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class ItemKeyC(private val key: (index: Int, item: Any) -> Any, private val items: List<LtkWithPublisher>) : (Int) -> Any { override fun invoke(index: Int) = key(index, items[index]) }
