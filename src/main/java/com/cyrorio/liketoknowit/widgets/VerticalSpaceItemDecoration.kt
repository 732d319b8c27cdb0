/*
 * Sets each item's bottom offset by testing its adapter position with a predicate the caller
 * supplies.
 */
package com.cyrorio.liketoknowit.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [verticalSpace] below every item of a vertical list; items for which [isLastItem]
 * holds get [lastItemBottomPadding] instead, so they can scroll clear of what covers the list's
 * end.
 */
class VerticalSpaceItemDecoration(
    private val verticalSpace: Int,
    private val lastItemBottomPadding: Int = 0,
    private val isLastItem: (Int) -> Boolean = { false },
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views without an adapter position return here untouched and get no spacing from this
        // decoration.
        if (position == RecyclerView.NO_POSITION) return
        // With the default predicate every item gets verticalSpace; lastItemBottomPadding is used
        // only when a caller passes its own predicate.
        outRect.bottom = if (isLastItem(position)) lastItemBottomPadding else verticalSpace
    }
}
