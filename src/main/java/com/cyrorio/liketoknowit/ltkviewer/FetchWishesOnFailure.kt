package com.cyrorio.liketoknowit.ltkviewer

/*
       If the wishes could not be fetched from the server, the LTK wish fetch still runs so that
   product data is shown.
*/
class FetchWishesOnFailure(private val fragment: LtkViewerFragment, private val runWhenDone: () -> Unit) {
    /**
     * Runs the same wish fetch as the success path, so product data still shows.
     */
    fun run() {
        fragment.getWishesForLtk(runWhenDone)
    }
}
