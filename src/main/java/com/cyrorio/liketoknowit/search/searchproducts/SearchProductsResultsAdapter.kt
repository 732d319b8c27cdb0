/*
 * Shows product search results from the LtksAdapter base list ltks, with one extra loading row at
 * the end while isLoading is true. The update method appends only items not already present. It
 * then notifies just the inserted range, or refreshes everything. View type -1 marks the loading
 * row and LTK_VIEW_TYPE marks all other rows; creation and binding both switch on it. Position
 * lookups, holder creation and binding each hold SYNC_LOCK.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup


import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.GridLtkWidthViewHolder
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class SearchProductsResultsAdapter(
    likeLtkDelegate: LikeLtkDelegate?,
    followPublisherDelegate: FollowPublisherDelegate?,
    lifeCycleDelegate: LifeCycleDelegate,
    context: Context?,
    requestManager: RequestManager?,
    stopLoadingDelegate: StopLoadingDelegate?
) : LtksAdapter(
    likeLtkDelegate,
    followPublisherDelegate,
    lifeCycleDelegate,
    context,
    requestManager,
    stopLoadingDelegate
) {

    public override fun getItemCount(): Int {
        // Example: 10 ltks while loading gives 11 rows, and position 10 is the loading row.
        return if (isLoading) ltks.size + 1 else ltks.size
    }

    override val layoutManagerType: Int get() {
        // The layout manager type is looked up by name rather than fixed here.
        return LtksAdapterHelper.getLayoutManagerTypeByName("SEARCH_RESULTS_LAYOUT_MANAGER")
    }

    override fun update(list: List<LtkWithPublisher>?) {
        // stopLoading is called first, even when list is null or empty.
        stopLoading()
        val oldItemCount = ltks.size
        var numAdded = 0
        if (list?.isNotEmpty() == true) {
            for (next in list) {
                // Duplicates are detected with contains, a linear equals scan per incoming item.
                // This skips items already shown, and also repeats within list once the first copy
                // is added.
                if (!ltks.contains(next)) {
                    ltks.add(next)
                    numAdded++
                }
            }
        }
        // Example: 20 existing items and 5 new ones give notifyItemRangeInserted(20, 5). If the
        // adapter was empty or nothing new arrived, notifyDataSetChanged redraws every row
        // instead.
        if (numAdded > 0 && oldItemCount > 0) {
            notifyItemRangeInserted(oldItemCount, numAdded)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? {
        synchronized(SYNC_LOCK) {
            // Positions outside ltks, including the loading row at ltks.size, return null instead
            // of throwing.
            return if (position >= 0 && position < ltks.size) {
                ltks[position]
            } else {
                null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        synchronized(SYNC_LOCK) {
            val creator: ViewHolderCreator<*> =
                when (viewType) {
                    -1 -> {
                        createLoadingViewHolderCreator()
                    }
                    LTK_VIEW_TYPE -> {
                        createLtkViewHolderCreator()
                    }
                    else -> {
                        // Any view type other than the loading row or an ltk row is rejected here.
                        throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
                    }
                }
            val inflater = LayoutInflater.from(parent.context)
            return creator.create(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        bindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Without payloads, an empty list is supplied so that both overloads share bindViewHolder.
        val payloads = mutableListOf<Any>()
        bindViewHolder(holder, position, payloads)
    }

    private fun bindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        synchronized(SYNC_LOCK) {
            // The view type and the binding both use the position that was passed in.
            when (getItemViewType(position)) {
                -1 -> {
                    // The loading row goes through UIUtilities.setFullSpan before it is bound.
                    UIUtilities.setFullSpan(holder)
                    bindLoadingViewHolder(holder)
                }
                LTK_VIEW_TYPE -> {
                    // The cast relies on LTK_VIEW_TYPE holders coming from
                    // createLtkViewHolderCreator. Delegates are set again on every bind, and likes
                    // from these rows are recorded as LikedSource.OTHER.
                    val ltkViewHolder = holder as GridLtkWidthViewHolder
                    ltkViewHolder.setDelegates(lifeCycleDelegate, followPublisherDelegate)
                    bindLtkViewHolder(ltkViewHolder, position, likedSource = LikedSource.OTHER)
                }
            }
        }
    }

    /**
     * Only the position equal to ltks.size, and only while isLoading, gets -1. This matches the
     * extra row counted by getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        // The extra item after the last ltk is the loading indicator
        return if (isLoading && position == ltks.size) {
            -1
        } else LTK_VIEW_TYPE
    }

}
