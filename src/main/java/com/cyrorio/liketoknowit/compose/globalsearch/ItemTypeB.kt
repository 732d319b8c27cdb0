/*
 * Reads the item at each index only to bounds-check it, then returns null.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class ItemTypeB(private val items: List<LtkWithPublisher>) : (Int) -> Any? { override fun invoke(index: Int): Any? { items[index]; return null } }
