/*
 * Cleanup for a disposable effect: on disposal it stops the pill's search delay and clears its
 * stored lifecycle owner.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM

class SearchPillDisposable(private val state: ISearchPillVM): DisposableEffectResult {
    override fun dispose() {
        state.stopSearchDelay()
        state.composeLifecycleOwner = null
    }
}
