/*
 * Called by Zoomy's touch handler when a pinch zoom begins and once it has fully finished.
 */
package com.cyrorio.liketoknowit.zoomy

import android.view.View

/** Start and end of a pinch on a view registered with [Zoomy]. */
interface ZoomListener {
    fun onViewStartedZooming(view: View)

    fun onViewEndedZooming(view: View)
}
