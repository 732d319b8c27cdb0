/*
 * Sums the absolute x and y movement from RecyclerView into one counter that both scroll callbacks
 * share. An idle state clears it, and passing the slop fires the hook and clears it again. Paging
 * is checked on every nonzero move, whatever the counter holds.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import kotlin.math.abs

/**
 * A paging scroll listener that also reports real scrolls: [onScrolled] is called once the list
 * has moved by more than the touch slop, and [onFetchMoreData] when the end is near and
 * [shouldFetchMoreData] allows it.
 */
abstract class ListenerWithSlopDetection<A : RecyclerView.Adapter<*>>(
    private val layoutManager: RecyclerView.LayoutManager?,
    protected val adapter: A,
    context: Context,
) : RecyclerView.OnScrollListener() {

    /** The same listener with the context given before the adapter. */
    constructor(layoutManager: RecyclerView.LayoutManager?, context: Context, adapter: A) :
        this(layoutManager, adapter, context)

    /**
     * Slop in pixels for this device's density, so the threshold is the same physical distance on
     * every screen.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var scrolledSinceIdle = 0

    /** A listener that only follows scrolls keeps these defaults: nothing happens, no paging. */
    open fun onScrolled() {}

    open fun shouldFetchMoreData(): Boolean = false

    open fun onFetchMoreData() {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) scrolledSinceIdle = 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // A call that moved nothing neither adds to the counter nor triggers a paging check.
        if (dx == 0 && dy == 0) return
        // Example with a slop of 24 px: moves of 10, 10 and 10 sum to 30, which passes the slop on
        // the third call, fires the hook and restarts from zero.
        scrolledSinceIdle += abs(dy) + abs(dx)
        if (scrolledSinceIdle > touchSlop) {
            scrolledSinceIdle = 0
            onScrolled()
        }
        // This runs after the slop check, so the scroll hook still fires while a page loads;
        // adapters of other types never block paging here.
        if ((adapter as? AbstractRecyclerViewAdapter<*>)?.isLoading == true) return
        val manager = layoutManager ?: recyclerView.layoutManager ?: return
        // Because of short-circuiting, shouldFetchMoreData is asked only once the gap to the end
        // passes this test.
        if (manager.itemCount - InfiniteScrollListener.lastVisiblePosition(manager) <= InfiniteScrollListener.VISIBLE_THRESHOLD &&
            shouldFetchMoreData()
        ) {
            onFetchMoreData()
        }
    }
}
