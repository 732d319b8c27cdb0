// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview): a horizontal
// RecyclerView that snaps one item to its centre and tells its ScrollStateChangeListeners when a
// scroll starts, moves and ends on an item.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

/**
 * Built on RecyclerView's own LinearLayoutManager and snap helpers rather than the library's
 * layout manager, so it is horizontal only and has no item transformer. A scroll that leaves idle
 * reports onScrollStart for currentPosition. Each onScrolled reports the fraction toward the
 * neighbour. Returning to idle reads the snapped item as the new currentPosition for onScrollEnd.
 */
class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    interface ScrollStateChangeListener<T : ViewHolder> {
        fun onScrollStart(currentItemHolder: T, adapterPosition: Int)

        fun onScrollEnd(currentItemHolder: T, adapterPosition: Int)

        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    /** How many items on each side are laid out beyond the visible ones. */
    var offscreenItems: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    private val listeners = mutableListOf<ScrollStateChangeListener<ViewHolder>>()
    private var snapHelper: SnapHelper = PagerSnapHelper()
    private var itemTransitionTimeMillis = 150
    private var currentPosition = NO_POSITION
    private var lastState = SCROLL_STATE_IDLE

    init {
        // Installs a plain LinearLayoutManager that a caller can still replace, whereas the
        // library uses a special layout manager and rejects any other that is set on it.
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun calculateExtraLayoutSpace(state: State, extraLayoutSpace: IntArray) {
                val extra = offscreenItems * width
                extraLayoutSpace[0] = extra
                extraLayoutSpace[1] = extra
            }
        }
        snapHelper.attachToRecyclerView(this)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewHolder> addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        listeners += listener as ScrollStateChangeListener<ViewHolder>
    }

    fun setOverScrollEnabled(enabled: Boolean) {
        overScrollMode = if (enabled) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER
    }

    /** With slide on fling a fling may pass several items; without it a fling moves one item. */
    fun setSlideOnFling(slideOnFling: Boolean) {
        snapHelper.attachToRecyclerView(null)
        snapHelper = if (slideOnFling) LinearSnapHelper() else PagerSnapHelper()
        snapHelper.attachToRecyclerView(this)
    }

    /** The time a smooth scroll takes to move by one item. */
    fun setItemTransitionTimeMillis(millis: Int) {
        itemTransitionTimeMillis = millis
    }

    override fun scrollToPosition(position: Int) {
        currentPosition = position
        super.scrollToPosition(position)
        post { centerSnapView() }
    }

    override fun smoothScrollToPosition(position: Int) {
        val manager = layoutManager ?: return
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2

            override fun calculateTimeForScrolling(dx: Int): Int =
                (itemTransitionTimeMillis.toLong() * abs(dx) / width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        }
        scroller.targetPosition = position
        manager.startSmoothScroll(scroller)
    }

    private fun centerSnapView() {
        val manager = layoutManager ?: return
        val view = snapHelper.findSnapView(manager) ?: return
        val distance = snapHelper.calculateDistanceToFinalSnap(manager, view) ?: return
        if (distance[0] != 0 || distance[1] != 0) scrollBy(distance[0], distance[1])
    }

    private fun centerPosition(): Int {
        val manager = layoutManager ?: return NO_POSITION
        val view = snapHelper.findSnapView(manager) ?: return NO_POSITION
        return getChildAdapterPosition(view)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (lastState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
            if (currentPosition == NO_POSITION) currentPosition = centerPosition()
            findViewHolderForAdapterPosition(currentPosition)?.let { holder ->
                listeners.forEach { it.onScrollStart(holder, currentPosition) }
            }
        } else if (state == SCROLL_STATE_IDLE) {
            currentPosition = centerPosition()
            findViewHolderForAdapterPosition(currentPosition)?.let { holder ->
                listeners.forEach { it.onScrollEnd(holder, currentPosition) }
            }
        }
        lastState = state
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (listeners.isEmpty() || currentPosition == NO_POSITION) return
        val currentHolder = findViewHolderForAdapterPosition(currentPosition) ?: return
        val view = currentHolder.itemView
        val offset = (view.left + view.right) / 2f - width / 2f
        val newPosition = if (offset > 0) currentPosition - 1 else currentPosition + 1
        val scrollPosition = (-offset / view.width.coerceAtLeast(1)).coerceIn(-1f, 1f)
        val newHolder = findViewHolderForAdapterPosition(newPosition)
        listeners.forEach { it.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newHolder) }
    }
}
