/*
 * Redraws the adapter from the fragment's current LTK, then calls runWhenDone.
 */
package com.cyrorio.liketoknowit.ltkviewer

class LtkViewerWishesRefresh(private val fragment: LtkViewerFragment, private val runWhenDone: () -> Unit) {
    suspend fun run() {
        fragment.ltkViewerAdapter.update(fragment.viewerLtkWithPublisher)
        runWhenDone.invoke()
    }
}
