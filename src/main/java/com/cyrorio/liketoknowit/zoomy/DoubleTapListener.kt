/*
 * Called by Zoomy's touch handler for a double tap while not zooming.
 */
package com.cyrorio.liketoknowit.zoomy

import android.view.View

/** A double tap on a view registered with [Zoomy]. */
interface DoubleTapListener {
    fun onDoubleTap(v: View)
}
