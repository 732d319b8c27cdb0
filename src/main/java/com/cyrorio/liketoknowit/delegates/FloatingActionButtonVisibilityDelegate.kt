/*
 * Lets a screen ask its hosting Activity to show the floating action button again.
 */
package com.cyrorio.liketoknowit.delegates

/** An Activity with a floating action button that its screens can show again. */
interface FloatingActionButtonVisibilityDelegate {
    fun showFloatingActionButton()
}
