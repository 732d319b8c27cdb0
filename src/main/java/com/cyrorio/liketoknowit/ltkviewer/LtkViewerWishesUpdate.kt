/*
 * Redraws the adapter from the fragment's current LTK, with no callback.
 */
package com.cyrorio.liketoknowit.ltkviewer

class LtkViewerWishesUpdate(private val fragment: LtkViewerFragment) {
    suspend fun run() {
        fragment.ltkViewerAdapter.update(fragment.viewerLtkWithPublisher)
    }
}
