/*
 * Draws the theme's list divider under each visible RecyclerView child except the last, and
 * reserves matching bottom space for each item. The numberOfProducts lambda is called on every
 * draw and offset pass. When it returns 0, no divider is drawn. The item whose adapter position
 * equals that count gets a bottom gap of extraSpaceAtBottomInDp instead of the divider height.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class PostAndProductsItemDecoration(
    context: Context,
    private val extraSpaceAtBottomInDp: Float = 44f,
    private val numberOfProducts: () -> Int
) :
    DividerItemDecoration(context, VERTICAL) {
    private var div: Drawable? = null
    private val bounds = Rect()

    /**
     * Reads android.R.attr.listDivider from the context theme. If the theme sets none, div stays
     * null, every offset is zero and onDraw draws nothing.
     */
    init {
        @SuppressLint("Recycle")
        val ta = context.obtainStyledAttributes(ATTRS)
        div = ta?.getDrawable(0)
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (numberOfProducts.invoke() == 0) {
            // Don't draw any separators if we have no products
            return
        }

        val left: Int
        val right: Int

        canvas.save()
        // With clipToPadding, dividers span only the padded width and are clipped to the padded
        // area; save and restore keep that clip from leaking.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left,
                parent.paddingTop,
                right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        // Stops before the last visible child, so that child gets no divider; with zero or one
        // child the loop never runs.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // Adding translationY keeps the divider with animating items. The divider fills the
            // bottom offset and ends at the decorated bottom edge.
            val bottom = bounds.bottom + child.translationY.roundToInt()
            val top = bottom - if (div != null) div!!.intrinsicHeight else 0
            div?.setBounds(left, top, right, bottom)
            div?.draw(canvas)
        }
        canvas.restore()
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {

        // This needs to only get applied if the position isn't the "add items" position

        val adapterPosition = parent.getChildAdapterPosition(view)

        if (div == null) {
            outRect.set(0, 0, 0, 0)
        } else {
            // With 3 products, position 3 gets the extra gap. The > 0 check keeps position 0
            // normal when there are no products, and NO_POSITION (-1) takes the else branch.
            if (adapterPosition > 0 && adapterPosition == numberOfProducts()) {
                outRect.set(0, 0, 0, convertDpToPixel(extraSpaceAtBottomInDp).toInt())
            } else {
                outRect.set(0, 0, 0, if (div != null) div!!.intrinsicHeight else 0)
            }

        }
    }

    /**
     * Scales by densityDpi/160 using system display metrics, then pxToDp rounds the result; 44 dp
     * at 480 dpi gives 132 px.
     */
    private fun convertDpToPixel(dp: Float): Float {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        return pxToDp(dp * (metrics.densityDpi / 160f))
    }

    private fun pxToDp(px: Float): Float {
        return px.roundToInt().toFloat()
    }

    companion object {
        private val ATTRS = intArrayOf(
            android.R.attr.listDivider
        )
    }
}
