/*
 * Backs the delete-lists screen with a RecyclerView adapter whose rows come from wishCollections
 * plus one loading row while the inherited isLoading flag is set. update replaces all rows at
 * once, view types pick between a loading holder and DeleteWishCollectionsViewHolder, and each
 * bound row gets the shared lifeCycleDelegate.
 */
package com.cyrorio.liketoknowit.wishcollection.deletewishcollections

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore

/**
 * The user's wish lists, each row with its delete button, and a loading row at the end while the
 * next page loads. [wishCollections] is the shown list itself: a row removed from it must be
 * reported with notifyItemRemoved.
 */
class DeleteWishCollectionsAdapter(
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val context: Context,
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>() {

    internal val wishCollections: MutableList<WishCollectionPlusMore> = ArrayList()

    internal val recordCount: Int
        get() = wishCollections.size

    /** Shows [list] instead of the rows shown so far; a page loaded later adds the rows it does not hold yet. */
    internal fun update(list: List<WishCollectionPlusMore>) {
        // Called before notifyDataSetChanged so the loading state is settled before the rows are
        // counted again.
        stopLoading()
        wishCollections.clear()
        // Keeps the first of any lists whose ids differ only in case, so ids Ab and aB yield one
        // row.
        wishCollections.addAll(list.distinctBy { it.mWishCollection.id.lowercase() })
        notifyDataSetChanged()
    }

    /**
     * Three lists give four rows while loading, three otherwise.
     */
    override fun getItemCount(): Int =
        if (isLoading) wishCollections.size + 1 else wishCollections.size

    /**
     * Returns -1 when not loading; otherwise the slot right after the last list.
     */
    override fun getLoadingItemPosition(): Int = if (isLoading) wishCollections.size else -1

    override fun getItemViewType(position: Int): Int =
        if (isLoading && position == getLoadingItemPosition()) LOADING_VIEW_TYPE else WISH_COLLECTION_VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        // The two view type constants must differ, or every row would be built as a loading
        // holder.
        val creator: ViewHolderCreator<*> = if (viewType == LOADING_VIEW_TYPE) {
            createLoadingViewHolderCreator()
        } else {
            DeleteWishCollectionsViewHolder.Creator()
        }
        return creator.create(LayoutInflater.from(context), parent)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        if (getItemViewType(position) == LOADING_VIEW_TYPE) {
            bindLoadingViewHolder(holder)
            return
        }
        val viewHolder = holder as DeleteWishCollectionsViewHolder
        // Set on every bind, because recycled holders are reused for other rows.
        viewHolder.setDelegates(lifeCycleDelegate)
        // getOrNull skips binding for a position past the list.
        wishCollections.getOrNull(position)?.let { viewHolder.bind(it, context) }
    }

    override fun bindLoadingViewHolder(holder: AbstractViewHolder<*>) {
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = AndroidUtilities.dp(4.0f, context)
        // Reassigning the params makes the view apply the changed bottom margin.
        holder.itemView.layoutParams = layoutParams
    }

    override fun clear() {
        super.clear()
        // Empties the rows after the base reset; nothing here notifies the view.
        wishCollections.clear()
    }

    companion object {
        const val WISH_COLLECTION_VIEW_TYPE = 4
    }
}
