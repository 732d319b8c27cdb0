package com.cyrorio.liketoknowit.menutab.host

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * An item decoration that draws a solid color bar above the first item of a new "group",
 * optional single-dp separators below items, and extra colored space beneath items that need it.
 */
class GroupItemDecoration(
    private val context: Context,
    private val coralBlueBarHeight: Float,
    private val lastItemExtraBottomSpaceColor: Int? = null,
    private val itemStartsNewGroup: (position: Int) -> Boolean,
    private val lastItemNeedsExtraBottomSpace: (position: Int) -> Boolean = { false },
    private val bottomSpaceDepthInDp: Float = -1f,
    private val needsSingleDpSeparator: Boolean = false,
) : DividerItemDecoration(context, VERTICAL) {
    private val div: Drawable? = ContextCompat.getDrawable(context, R.drawable.fill_rect_background)
    private val bounds = Rect()
    private val oneDp = convertDpToPixel(1f).roundToInt()
    private val onePxDivColor = ContextCompat.getColor(context, R.color.runway_border_weakest)
    private val divColor = ContextCompat.getColor(context, R.color.runway_border_weakest)
    // height of the background drawn beneath the last item in a group and preceding the next group
    private val bottomDepth: Int = if (bottomSpaceDepthInDp < 0)
        // A negative depth, including the default of -1, selects 175dp; any other value is
        // converted as given.
        convertDpToPixel(175f).roundToInt() else convertDpToPixel(bottomSpaceDepthInDp).roundToInt()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        /* NOTE: the canvas is clipped to the content rect of the RecyclerView,
         (i.e. with its padding subtracted). To draw a group color bar all the way
         to the edge of the screen, the RecyclerView must have its clipToPadding
         attribute turned off. */
        c.save()
        var left = 0
        var right = 0
        // With clipToPadding off, nothing is clipped and bars span from x=0 to the full width,
        // reaching the screen edge.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            val bottom = parent.height - parent.paddingBottom
            val top = parent.paddingTop
            c.clipRect(left, top, right, bottom)
        } else {
            right = parent.width
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // bindingAdapterPosition can be NO_POSITION (-1) during layout changes, so both
            // predicates must accept -1.
            val position = parent.getChildViewHolder(child).bindingAdapterPosition
            // The bar is drawn inside the top offset that getItemOffsets reserved, starting just
            // after the item's top margin.
            if (itemStartsNewGroup(position)) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                parent.getDecoratedBoundsWithMargins(child, bounds)
                val top = bounds.top + params.topMargin
                val bottom = top + coralBlueBarHeight.roundToInt()
                div?.setBounds(left, top, right, bottom)
                div?.setTint(divColor)
                div?.draw(c)
            }
            if (needsSingleDpSeparator) {
                val top = child.bottom
                val bottom = child.bottom + oneDp
                div?.setBounds(left, top, right, bottom)
                div?.setTint(onePxDivColor)
                div?.draw(c)
            }
            if (lastItemNeedsExtraBottomSpace(position)) {
                Timber.d("group: drawing last item decoration on the bottom")
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // This fills the bottomDepth band reserved below the item, measured up from the
                // decorated bottom edge.
                div?.setBounds(left, bounds.bottom - bottomDepth, right, bounds.bottom)
                // Without an explicit color, the extra space uses the same border color as the
                // group bar.
                val dividerColor = lastItemExtraBottomSpaceColor ?: divColor
                div?.setTint(dividerColor)
                div?.draw(c)
            }
        }
        c.restore()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Without the drawable nothing can be drawn, so no space is reserved.
        if (div == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        var overridden = false
        if (itemStartsNewGroup(position)) {
            Timber.d("group: offset at pos=$position")
            outRect.set(0, coralBlueBarHeight.roundToInt(), 0, 0)
            overridden = true
        }
        if (lastItemNeedsExtraBottomSpace(position)) {
            Timber.d("group: last needs extra at pos=$position")
            // This keeps any top offset set for a group start, so one item can get both a bar and
            // bottom space.
            outRect.set(0, outRect.top, 0, bottomDepth)
            overridden = true
        }
        // Other items reserve the drawable's intrinsic height, even though the one-dp separator is
        // drawn below the child regardless of this.
        if (!overridden)
            outRect.set(0, 0, 0, div.intrinsicHeight)
    }

    /**
     * Converts dp to pixels using the system display density, rounded to whole pixels.
     */
    private fun convertDpToPixel(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        // Android treats 160 dpi as density 1; for example 1dp at 480 dpi is 3px.
        val px = dp * (metrics.densityDpi / 160f)
        return px.roundToInt().toFloat()
    }

    companion object
}
