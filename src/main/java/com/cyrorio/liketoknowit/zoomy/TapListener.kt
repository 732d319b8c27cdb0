/*
 * Called by Zoomy's touch handler for a confirmed single tap while not zooming.
 */
package com.cyrorio.liketoknowit.zoomy

import android.view.View

/** A single tap on a view registered with [Zoomy], told once the tap is sure not to be a double tap. */
interface TapListener {
    fun onTap(v: View)
}
