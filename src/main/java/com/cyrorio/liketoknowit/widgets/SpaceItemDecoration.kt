/*
 * Spaces horizontal list items by setting each item's right offset.
 */
package com.cyrorio.liketoknowit.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A gap of [space] after every item of a horizontal list except the last. */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // With 3 items, last is 2, so positions 0 and 1 get the gap and position 2 gets none. With
        // no adapter, last is -1 and no item gets a gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.right = if (position < last) space else 0
    }
}
