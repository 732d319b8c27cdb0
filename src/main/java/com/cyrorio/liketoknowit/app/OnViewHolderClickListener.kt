/*
 * Callback for clicks on a view holder's item view, given the view and its position.
 */
package com.cyrorio.liketoknowit.app

import android.view.View

/** Told when the item view of a view holder at [position] is clicked. */
interface OnViewHolderClickListener {
    fun onViewHolderClick(view: View, position: Int)
}
