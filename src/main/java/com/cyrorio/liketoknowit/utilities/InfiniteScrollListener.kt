/*
 * Drives paging from scroll events: onScrolled checks each real scroll against the end of the list
 * and calls onFetchMoreData, while subclasses decide whether more data exists and load it.
 */
package com.cyrorio.liketoknowit.utilities

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter

/**
 * Asks for the next page when the list is scrolled to within [VISIBLE_THRESHOLD] items of its end,
 * there is more data ([shouldFetchMoreData]) and the adapter is not already loading.
 */
abstract class InfiniteScrollListener<A : RecyclerView.Adapter<*>>(
    private val layoutManager: RecyclerView.LayoutManager?,
    protected val adapter: A,
) : RecyclerView.OnScrollListener() {

    abstract fun shouldFetchMoreData(): Boolean

    abstract fun onFetchMoreData()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Skips the callback that RecyclerView sends after a layout pass with no movement.
        if (dx == 0 && dy == 0) return
        // An adapter that is not an AbstractRecyclerViewAdapter is never treated as loading.
        if ((adapter as? AbstractRecyclerViewAdapter<*>)?.isLoading == true) return
        // Falls back to the list's own layout manager when none was given.
        val manager = layoutManager ?: recyclerView.layoutManager ?: return
        // For example, 40 items with the last visible at 35 leaves 5, so paging starts; with the
        // last visible at 34 it leaves 6 and nothing happens.
        if (manager.itemCount - lastVisiblePosition(manager) <= VISIBLE_THRESHOLD && shouldFetchMoreData()) {
            onFetchMoreData()
        }
    }

    companion object {
        const val VISIBLE_THRESHOLD = 5

        /** The last visible adapter position of [manager], or -1. */
        fun lastVisiblePosition(manager: RecyclerView.LayoutManager): Int = when (manager) {
            is GridLayoutManager -> manager.findLastVisibleItemPosition()
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
    }
}
