/*
 * A screen's paged data source. Unlike IFetch, fetchData takes the lifecycle owner, reports
 * through a NotifyDelegate instead of a callback, and gets a KeyData naming the page, which may be
 * null.
 */
package com.cyrorio.liketoknowit.compose.interfaces

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate

/**
 * A screen's data source: fetchData loads a page (keyData says which) and tells notifyDelegate
 * what changed. A new refreshKey1 value recomposes the screen; stopComposition stops it.
 */
interface IFetchDataVM {
    var stopComposition: MutableState<Boolean>
    val refreshKey1: MutableState<String>

    fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?)
}
