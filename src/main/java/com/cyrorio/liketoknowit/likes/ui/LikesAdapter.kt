/*
 * Adds the likes tab's extra rows to the shared posts adapter. getItemCount and getItemViewType
 * both derive from ltks, showingNoLikes and isLoading, and they must stay in step: the first says
 * how many rows exist, and the second maps each position to a post, empty, footer or loading row.
 * Changes to ltks take SYNC_LOCK and each ends in a full rebind, because adding or removing one
 * post also moves the footer or swaps in the empty row.
 */
package com.cyrorio.liketoknowit.likes.ui

import android.annotation.SuppressLint
import android.content.Context

import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

/**
 * Rows of the likes tab: the liked posts from position 0, a "discover more" row after the last
 * one, the "no likes" row when the list is known to be empty, and the loading row at the end while
 * a page loads.
 */
class LikesAdapter(
    likeLtkDelegate: LikeLtkDelegate?,
    followPublisherDelegate: FollowPublisherDelegate?,
    lifeCycleDelegate: LifeCycleDelegate?,
    context: Context?,
    requestManager: RequestManager?,
    stopLoadingDelegate: StopLoadingDelegate?,
) : LtksAdapter(likeLtkDelegate, followPublisherDelegate, lifeCycleDelegate, context, requestManager, stopLoadingDelegate) {

    /** Set by [showNoLikes] once a fetch found no likes; cleared when likes arrive. */
    private var showingNoLikes = false

    init {
        getPromotion("Likes", context)
    }

    override val layoutManagerType: Int
        get() = LtksAdapterHelper.getLayoutManagerTypeByName("LIKES_LAYOUT_MANAGER", context)

    /** The liked posts shown, in order. */
    val listOfLtks: List<LtkWithPublisher>
        get() = ltks

    fun getPromotionObject(): PromotionObject? = getLtksPromotionObject()

    override fun createEmptyViewHolderCreator(): ViewHolderCreator<*> = NoLikesViewHolder.Creator()

    override fun createFooterViewHolderCreator(): ViewHolderCreator<*> = DiscoverMoreViewHolder.Creator()

    /**
     * For example, 3 posts while loading give 3 + footer + loading = 5 rows; no posts before
     * showNoLikes give 0; no posts after showNoLikes while loading give 2.
     */
    override fun getItemCount(): Int {
        val rows = if (ltks.isEmpty()) {
            if (showingNoLikes) 1 else 0
        } else {
            ltks.size + 1
        }
        return rows + if (isLoading) 1 else 0
    }

    /**
     * Loading is tested first, so it always owns the last position: with 3 posts while loading,
     * positions 0 to 2 are posts, 3 is the footer and 4 is loading. With no posts, every other
     * position is the empty row.
     */
    override fun getItemViewType(position: Int): Int = when {
        isLoading && position == itemCount - 1 -> AbstractRecyclerViewAdapter.LOADING_VIEW_TYPE
        ltks.isEmpty() -> EMPTY_VIEW_TYPE
        position < ltks.size -> LTK_VIEW_TYPE
        else -> FOOTER_VIEW_TYPE
    }

    /**
     * getOrNull answers null for footer, empty and loading positions instead of throwing.
     */
    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? = ltks.getOrNull(position)

    /** Shows the "no likes" row in place of the list. */
    @SuppressLint("NotifyDataSetChanged")
    fun showNoLikes() {
        showingNoLikes = true
        notifyDataSetChanged()
    }

    /**
     * The empty and footer rows depend on the list size, so every row is rebound after the list
     * changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun update(ltks: List<LtkWithPublisher>?) {
        // Only a non-empty list clears the flag; a null or empty update keeps it as it was, and
        // removeLike emptying the list never sets it.
        if (!ltks.isNullOrEmpty()) showingNoLikes = false
        super.update(ltks)
        notifyDataSetChanged()
    }

    /** Puts a newly liked post first, unless it is already in the list. */
    @SuppressLint("NotifyDataSetChanged")
    fun addLike(ltkWithPublisher: LtkWithPublisher) {
        // The duplicate check and the insert run under one lock, so no other SYNC_LOCK holder runs
        // between them.
        synchronized(SYNC_LOCK) {
            // Ids are compared ignoring case; a post already present leaves the list unchanged,
            // but the rebind below still runs.
            if (ltks.none { it.ltk.id.equals(ltkWithPublisher.ltk.id, ignoreCase = true) }) {
                ltks.add(0, ltkWithPublisher)
                showingNoLikes = false
            }
        }
        notifyDataSetChanged()
    }

    /** Drops an unliked post from the list. */
    @SuppressLint("NotifyDataSetChanged")
    fun removeLike(ltkWithPublisher: LtkWithPublisher) {
        synchronized(SYNC_LOCK) {
            // Every entry with a matching id is removed, not only the first.
            ltks.removeAll { it.ltk.id.equals(ltkWithPublisher.ltk.id, ignoreCase = true) }
        }
        notifyDataSetChanged()
    }
}
