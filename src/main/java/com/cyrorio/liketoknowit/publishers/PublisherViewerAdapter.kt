/*
 * Reuses the LTK list adapter for a single creator, without like, follow or stop-loading
 * delegates. It adds one loading row after the LTKs while isLoading is true.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

/**
 * The grid of a creator's LTKs on the creator page (two staggered columns), with a loading row at
 * the end while a page is fetched. [displayName] is the creator's name, the view name the LTK rows
 * report.
 */
class PublisherViewerAdapter(
    context: Context,
    requestManager: RequestManager,
    lifeCycleDelegate: LifeCycleDelegate?,
    private val displayName: String,
) : LtksAdapter(
    likeLtkDelegate = null,
    followPublisherDelegate = null,
    lifeCycleDelegate = lifeCycleDelegate,
    context = context,
    ltksRequestManager = requestManager,
    stopLoadingDelegate = null,
) {
    override val layoutManagerType: Int = 1

    /** Marks the LTKs as shown on a creator's shop, which the rows pass on when opened. */
    fun setRequiredInfo(fromCreatorShop: Boolean) {
        this.fromCreatorShop = fromCreatorShop
        // After this call, the rows report displayName as their view name.
        viewName = displayName
    }

    /**
     * Ten LTKs while loading give 11 rows; without loading, 10.
     */
    override fun getItemCount(): Int = ltks.size + if (isLoading) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position == getLoadingItemPosition()) -1 else LTK_VIEW_TYPE

    /** The grid has no header row, so adapter position p is ltks[p]. */
    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? =
        synchronized(SYNC_LOCK) { ltks.getOrNull(position) }
}
