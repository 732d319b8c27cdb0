/*
 * getItemOffsets turns the position predicates into per-cell offsets, and onDraw then paints the
 * group bars into the top space those offsets reserve. Both must agree on startsNewGroup and
 * groupBarHeight, or bars overlap cells or leave empty strips. itemCount is a function so the
 * default needsBottomSpace reads the current count on every layout rather than a fixed value.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import kotlin.math.roundToInt

/**
 * Spacing of the product grids of the add-products screens: a gap around every cell except the
 * full-width rows ([isFullWidth]), a colour bar of [groupBarHeight] above each row that starts a
 * new group ([startsNewGroup]), no top gap for [hasNoTopSpace] rows, and [bottomSpaceInDp] of
 * space below the rows that need it ([needsBottomSpace], by default the last one of
 * [itemCount]) so the product drawer does not cover them. [isDecorationless] rows get nothing.
 */
class ProductSelectorItemDecoration(
    context: Context,
    private val groupBarHeight: Float,
    private val itemCount: () -> Int,
    private val isFullWidth: (position: Int) -> Boolean = { false },
    private val hasNoTopSpace: (position: Int) -> Boolean = { false },
    private val startsNewGroup: (position: Int) -> Boolean = { false },
    bottomSpaceInDp: Float = DEFAULT_BOTTOM_SPACE_DP,
    private val needsBottomSpace: (position: Int) -> Boolean = { it == itemCount() - 1 },
    private val isDecorationless: (position: Int) -> Boolean = { false }
) : RecyclerView.ItemDecoration() {

    // Half of the 16 dp gap goes on each side of a cell, so two neighbours add up to the full gap;
    // at density 2.0 this is 16 px.
    private val halfGap = dp(context, GAP_DP / 2).roundToInt()
    // Converted to pixels once at construction; 100 dp by default, which is 300 px at density 3.0.
    private val bottomSpace = dp(context, bottomSpaceInDp).roundToInt()
    private val bar = ColorDrawable(ContextCompat.getColor(context, R.color.runway_border_weakest))
    // Reused by onDraw for every child instead of allocating a Rect per child per frame.
    private val bounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views without an adapter position, such as those being removed, and decorationless rows
        // get zero offsets and no bar.
        if (position == RecyclerView.NO_POSITION || isDecorationless(position)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Full-width rows get no side gap and no base bottom gap, so they reach the list's edges.
        val side = if (isFullWidth(position)) 0 else halfGap
        val top = when {
            // A group start takes exactly the bar height instead of a gap, the strip onDraw
            // paints, and it wins over hasNoTopSpace.
            startsNewGroup(position) -> groupBarHeight.roundToInt()
            hasNoTopSpace(position) -> 0
            else -> halfGap
        }
        // Example: the last ordinary cell at density 2.0 with default spacing gets 16 px plus 200
        // px below it.
        val bottom = (if (isFullWidth(position)) 0 else halfGap) + if (needsBottomSpace(position)) bottomSpace else 0
        outRect.set(side, top, side, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Only laid-out children whose position starts a group get a bar.
            if (position == RecyclerView.NO_POSITION || isDecorationless(position) || !startsNewGroup(position)) continue
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // The bar spans the full RecyclerView width from the top of the decorated bounds,
            // filling the top offset set in getItemOffsets.
            bar.setBounds(0, bounds.top, parent.width, bounds.top + groupBarHeight.roundToInt())
            bar.draw(c)
        }
    }

    private fun dp(context: Context, value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)

    companion object {
        private const val GAP_DP = 16f
        private const val DEFAULT_BOTTOM_SPACE_DP = 100f
    }
}
