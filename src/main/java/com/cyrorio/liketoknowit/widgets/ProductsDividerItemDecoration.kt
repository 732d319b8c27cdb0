/*
 * Gives every product cell equal insets on all four sides; headers and views with no adapter
 * position are left unchanged.
 */
package com.cyrorio.liketoknowit.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacing] between the product cells of a grid. The first [headerCount] items
 * (headers above the products) get none.
 */
class ProductsDividerItemDecoration(
    private val spacing: Int,
    private val headerCount: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position < headerCount) return
        // Half on each side, so two neighbours add up to spacing; an odd 9 gives 4 each and 8
        // between cells.
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
