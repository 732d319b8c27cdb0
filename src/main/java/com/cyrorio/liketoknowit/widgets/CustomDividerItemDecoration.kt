/*
 * Draws a thin divider under each list row except the last. getItemOffsets reserves the line's
 * height below each such row and onDraw paints into that gap, both skipping views with no adapter
 * position.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.compose.ui.graphics.toArgb
import androidx.recyclerview.widget.RecyclerView
import com.galnerel.runway.foundations.Borders

/** A one-pixel line in the app's weak border colour below every row of a list but the last. */
class CustomDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Density truncated to an int, at least 1: 2.75 gives 2 pixels and 0.75 gives 1.
     */
    private val height = maxOf(1, context.resources.displayMetrics.density.toInt())
    private val paint = Paint().apply { color = Borders.weak.toArgb() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter last is -1, so no row gets a gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        if (position != RecyclerView.NO_POSITION && position < last) outRect.bottom = height
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= last) continue
            // translationY keeps the line under its row while the row animates.
            val top = child.bottom.toFloat() + child.translationY
            canvas.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
