/*
 * Spaces the cells of grid lists through getItemOffsets alone. The column count is fixed or read
 * from a GridLayoutManager or StaggeredGridLayoutManager, the cell's column comes from its span
 * index, and left and right insets are split by column so every gap between cells comes out equal.
 */
package com.cyrorio.liketoknowit.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even gaps between the cells of a grid: [horizontalSpacing] between columns and
 * [verticalSpacing] between rows (and around the grid too when [includeEdge]). The columns are
 * [spanCount], or when that is 0 the layout manager's. Items for which [isLastItem] holds get
 * [lastItemBottomPadding] more below them, so they can scroll clear of what covers the list's end.
 */
class GridItemDecoration(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    private val includeEdge: Boolean,
    private val spanCount: Int,
    private val includeTopEdge: Boolean = includeEdge,
    private val lastItemBottomPadding: Int = 0,
    private val isLastItem: (Int) -> Boolean = { false },
) : RecyclerView.ItemDecoration() {

    /** The same gap both ways, the columns taken from the layout manager. */
    constructor(
        spacing: Int,
        includeEdge: Boolean,
        includeTopEdge: Boolean,
        lastItemBottomPadding: Int,
        isLastItem: (Int) -> Boolean = { false },
    ) : this(spacing, spacing, includeEdge, 0, includeTopEdge, lastItemBottomPadding, isLastItem)

    /** The columns taken from the layout manager. */
    constructor(
        includeEdge: Boolean,
        horizontalSpacing: Int,
        verticalSpacing: Int,
        lastItemBottomPadding: Int,
        isLastItem: (Int) -> Boolean,
    ) : this(horizontalSpacing, verticalSpacing, includeEdge, 0, includeEdge, lastItemBottomPadding, isLastItem)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager
        val columns = when {
            spanCount > 0 -> spanCount
            layoutManager is GridLayoutManager -> layoutManager.spanCount
            layoutManager is StaggeredGridLayoutManager -> layoutManager.spanCount
            else -> 1
        }
        // Layout params without a span index fall back to position modulo columns, and a negative
        // index is clamped to 0.
        val column = when (val params = view.layoutParams) {
            is GridLayoutManager.LayoutParams -> params.spanIndex
            is StaggeredGridLayoutManager.LayoutParams -> params.spanIndex
            else -> position % columns
        }.coerceAtLeast(0)

        if (includeEdge) {
            // With 12 px and 3 columns: column 0 gets 12 and 4, column 1 gets 8 and 8, column 2
            // gets 4 and 12, so edges and inner gaps are all 12.
            outRect.left = horizontalSpacing - column * horizontalSpacing / columns
            outRect.right = (column + 1) * horizontalSpacing / columns
        } else {
            // Without edges the same 12 over 3 columns gives 0 and 8, 4 and 4, 8 and 0: inner gaps
            // of 12 and no outer edges.
            outRect.left = column * horizontalSpacing / columns
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / columns
        }
        // The first row is taken as the first columns positions, which matches the layout only
        // when every item takes one span.
        val firstRow = position < columns
        // With edges each row's bottom spacing already separates it from the next, so only the
        // first row may get a top, and only with includeTopEdge; without edges later rows get the
        // gap as top.
        outRect.top = if ((firstRow && includeTopEdge) || (!firstRow && !includeEdge)) verticalSpacing else 0
        outRect.bottom = (if (includeEdge) verticalSpacing else 0) +
            if (isLastItem(position)) lastItemBottomPadding else 0
    }
}
