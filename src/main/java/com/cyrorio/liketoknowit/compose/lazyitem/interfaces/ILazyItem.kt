/*
 * What each item drawn by these grids must provide: a key for each position and the composable
 * content it draws.
 */
package com.cyrorio.liketoknowit.compose.lazyitem.interfaces

import androidx.compose.runtime.Composable

/** One item of a lazy list or carousel: its key at an index, and what it draws. */
interface ILazyItem {
    /** By default the item's class and index, unique within one list. */
    fun getItemKey(index: Int): String = "${this::class.java.name}:$index"

    @Composable
    fun ItemContent()
}
