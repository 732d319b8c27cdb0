package com.cyrorio.liketoknowit.ltkviewer

/*
       After the wishes were fetched from the server, the LTK wish fetch runs again so the
   products pick up the current wish data.
 */
class FetchWishesOnSuccess(private val fragment: LtkViewerFragment, private val runWhenDone: () -> Unit) {
    /**
     * Re-reads wishes so products pick up the current wish data.
     */
    fun run() {
        fragment.getWishesForLtk(runWhenDone)
    }
}
