/*
 * Feeds a RecyclerView with a product top view at position 0, then the posts in the inherited ltks
 * list, then one loading row while isLoading is set. The item count, view type and loading
 * position methods all assume this same order. update replaces the posts through a DiffUtil pass.
 * The top view holder is kept in a field once it is created, so the sale, copy and favorite
 * methods work only after RecyclerView has built that holder. setRequiredInfo must run before the
 * top view is bound for its values to reach the delegates.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.utilities.diffutil.LtkWithPublisherCallback
import com.cyrorio.liketoknowit.utilities.diffutil.UpdateCallbackScrolling
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class RelatedProductAdapter(likeLtkDelegate: LikeLtkDelegate, followPublisherDelegate: FollowPublisherDelegate, lifeCycleDelegate: LifeCycleDelegate, context: Context, requestManager: RequestManager, stopLoadingDelegate: StopLoadingDelegate, private val product: Product, private val ltkWithPublisher: LtkWithPublisher?) : LtksAdapter(likeLtkDelegate, followPublisherDelegate, lifeCycleDelegate, context, requestManager, stopLoadingDelegate), Updatable<List<LtkWithPublisher>?> {
    /**
     * Set only when onCreateViewHolder builds the top view. Reading it earlier throws
     * UninitializedPropertyAccessException, so every method below that forwards to it needs the
     * top view to exist first.
     */
    private lateinit var relatedProductTopviewHolder: RelatedProductTopviewHolder

    private var lifeCycleOwner: LifecycleOwner? = null

    companion object {
        /**
         * View type for the header row at position 0; onCreateViewHolder uses it to choose the top
         * view holder.
         */
        private const val RESULTS_POST_TOP_VIEW_TYPE = 100
    }

    fun setLifeCycleOwner(lifeCycleOwner: LifecycleOwner) {
        this.lifeCycleOwner = lifeCycleOwner
    }

    /**
     * Stops the loading row first, then replaces the posts while holding a lock on ltks. Null or
     * empty data wipes the list with a full refresh. Otherwise the diff is computed against the
     * old contents before they are cleared, because the callback reads ltks, and the changes are
     * dispatched through UpdateCallbackScrolling.
     */
    override fun update(data: List<LtkWithPublisher>?) {
        stopLoading()
        synchronized(ltks) {
            if (data.isNullOrEmpty()) {
                ltks.clear()
                notifyDataSetChanged()
                return
            }

            // Copies the incoming list so that later changes made by the caller don't alter what
            // the adapter holds.
            val newList = data.toList()
            val result = DiffUtil.calculateDiff(LtkWithPublisherCallback(ltks, newList))
            ltks.clear()
            ltks.addAll(newList)
            result.dispatchUpdatesTo(UpdateCallbackScrolling(this))
        }
    }

    override val layoutManagerType: Int get() {
        return LtksAdapterHelper.getLayoutManagerTypeByName("DISCOVER_LAYOUT_MANAGER", context)
    }

    override fun getLoadingItemPosition(): Int {
        if (isLoading) {
            // Position 0 is the top view, so the loading row sits after it and after every post:
            // with 3 posts it is at 4.
            return 1 + ltks.size
        }

        return RecyclerView.NO_POSITION
    }

    /**
     * Counts the top view plus the posts, plus one loading row while loading. With 3 posts this
     * gives 5 while loading and 4 otherwise. With no posts it gives 2 while loading: just the top
     * view and the loading row.
     */
    override fun getItemCount(): Int {
        return when {
            isLoading && ltks.isEmpty() -> 2
            isLoading && ltks.size > 0 -> 2 + ltks.size
            else -> 1 + ltks.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        val postsSize = if (ltks.isNotEmpty()) ltks.size else 0

        return when {
            position == 0 -> RESULTS_POST_TOP_VIEW_TYPE
            // With no posts, every position after the top view is the loading row, and it is
            // reported as INVALID_TYPE like any position past the posts.
            isLoading && postsSize == 0 -> RecyclerView.INVALID_TYPE
            // Posts occupy positions 1 through ltks.size. With 3 posts, positions 1 to 3 are posts
            // and position 4 falls to the else branch.
            position > 0 && position < 1 + postsSize -> LtksAdapter.LTK_VIEW_TYPE
            else -> RecyclerView.INVALID_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when(viewType) {
            RESULTS_POST_TOP_VIEW_TYPE -> {
                relatedProductTopviewHolder = RelatedProductTopviewHolder.Creator().create(LayoutInflater.from(context), parent)
                return relatedProductTopviewHolder
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Marks the top view as full span, then binds it only when the publisher profile and its
     * displayName are present. The item also tells the holder whether any posts exist. The
     * delegates receive the values last stored by setRequiredInfo.
     */
    private fun bindRelatedProductTopviewHolder(holder: AbstractViewHolder<*>?) {
        holder?.let { UIUtilities.setFullSpan(it) }

        val publisher = ltkWithPublisher?.publisher?.profile
        if (publisher != null && publisher.displayName != null) {
            val item = RelatedProductTopviewHolder.Item(product, ltkWithPublisher, ltks.size > 0)
            context?.let {
                (holder as RelatedProductTopviewHolder).bind(item, holder.context)
                lifeCycleDelegate?.let { delegate ->
                    relatedProductTopviewHolder.setDelegates(delegate, fromSearch, algoliaObjectID, algoliaQueryID)
                }
            }
        }
    }

    /**
     * Passes through the payload overload with no payloads, so both bind paths share the same
     * branching.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        when(holder) {
            is RelatedProductTopviewHolder -> bindRelatedProductTopviewHolder(holder)
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    private var fromSearch = false
    private var algoliaObjectID = ""
    private var algoliaQueryID = ""

    fun refreshFavoriteButton() {
        relatedProductTopviewHolder.refreshFavoriteButton()
    }

    fun setSaleVisibility(visible: Boolean) {
        relatedProductTopviewHolder.setSaleVisibility(visible)
    }

    fun setCopyButtonVisibility(visible: Boolean) {
        relatedProductTopviewHolder.setCopyButtonVisibility(visible)
    }

    fun setSaleTitle(title: String, description: String) {
        relatedProductTopviewHolder.setSaleTitle(title, description)
    }

    /**
     * Stores the search context that is used the next time the top view is bound; it does not
     * rebind the view itself.
     */
    fun setRequiredInfo(fromSearch: Boolean, algoliaObjectID: String, algoliaQueryID: String, fromProductPivot: Boolean) {
        this.fromSearch = fromSearch
        this.algoliaObjectID = algoliaObjectID
        this.algoliaQueryID = algoliaQueryID
        this.fromProductPivot = fromProductPivot
    }
}
