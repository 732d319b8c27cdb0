/*
 * A source that loads data by itself: callers give fetchData a callback for the item list, and
 * watch refreshKey1 and stopComposition, both of which are Compose state.
 */
package com.cyrorio.liketoknowit.compose.interfaces

import androidx.compose.runtime.MutableState

/**
 * A data source that fetches on its own and hands the items to runWhenDone. A new refreshKey1
 * value recomposes its screen; stopComposition stops it.
 */
interface IFetch {
    var stopComposition: MutableState<Boolean>
    val refreshKey1: MutableState<String>

    fun fetchData(runWhenDone: (List<Any?>) -> Unit)
}
