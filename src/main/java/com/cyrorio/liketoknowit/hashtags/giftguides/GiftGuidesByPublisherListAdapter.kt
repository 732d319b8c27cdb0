/*
 * Reads its rows straight from viewModel.data instead of a list of its own, so update only
 * redraws. While a page loads, the RecyclerViewLoader adds one extra row, and the loader's
 * reported position gets the loading view type. LTK rows bind through GridLtkWidthViewHolder in
 * gift-guide mode, with quick follow off.
 */
package com.cyrorio.liketoknowit.hashtags.giftguides

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.discover.GridLtkWidthViewHolder
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder

/**
 * Grid of a creator's gift-guide posts, read from [viewModel]'s data, with a loading row at the
 * end while a page is being fetched. The pull-to-refresh layout is the fragment's; its spinner
 * is cleared by the fragment when a fetch is done.
 */
class GiftGuidesByPublisherListAdapter(
    private val parent: () -> ViewGroup,
    private val viewModel: GiftGuideByPublisherListViewModel,
    private val pullToRefreshLayout: () -> ViewGroup,
    private val requestManager: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerViewLoader.Delegate {

    /**
     * Built with this adapter and the parent provider, and exposed through
     * RecyclerViewLoader.Delegate.
     */
    override val loader = RecyclerViewLoader(this, parent)

    /**
     * Recomputed on every read, so each bind builds these lists again from the first 20 items.
     */
    private val first20PostIds: List<String>
        get() = viewModel.data.take(20).map { it.ltk.id }

    /**
     * Posts without a publisher profile are skipped, so this list can be shorter than
     * first20PostIds.
     */
    private val first20CreatorIds: List<String>
        get() = viewModel.data.take(20).mapNotNull { it.publisher?.profile?.id }

    /** Redraws after a page came in; the loading row is removed first. */
    fun update(list: List<LtkWithPublisher>) {
        // Loading stops first, so the loading row is already gone from getItemCount before the
        // full redraw.
        loader.stopLoading()
        loader.isRefreshing = false
        notifyDataSetChanged()
    }

    /**
     * For example, 40 posts while a page loads give 41 rows, the last one being the loading row.
     */
    override fun getItemCount(): Int = viewModel.data.size + if (loader.isLoading) 1 else 0

    /**
     * Only the position the loader reports is the loading row; every other position is an LTK.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == loader.getLoadingItemPosition()) LOADING_VIEW_TYPE else LTK_VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == LOADING_VIEW_TYPE) {
            loader.getCreateALoadingViewHolder()
        } else {
            GridLtkWidthViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class; getOrNull leaves the holder unbound for any position
        // past data.
        when (holder) {
            is LoadingViewHolder -> loader.bindLoadingViewHolder(holder)
            is GridLtkWidthViewHolder -> viewModel.data.getOrNull(position)?.let { item ->
                holder.bind(
                    item,
                    requestManager,
                    holder.itemView.context,
                    fromGiftGuide = true,
                    first20PostIds = first20PostIds,
                    first20CreatorIds = first20CreatorIds,
                    showQuickFollow = false
                )
            }
        }
    }

    companion object {
        /**
         * Negative, so it can never equal LTK_VIEW_TYPE.
         */
        private const val LOADING_VIEW_TYPE = -1
        private const val LTK_VIEW_TYPE = 1
    }
}
