/*
 * Shows the user's wish collections in a RecyclerView, with an optional trailing loading row and
 * an empty placeholder row. update() sets aside collections that ShareHash reports as shared with
 * the user, flags each remaining one as taken if its lowercased id is in the taken-ids array, then
 * diffs against the current list and replaces it. getItemViewType derives each row's type from the
 * inherited loading state and the list size, and onCreateViewHolder and onBindViewHolder switch on
 * those same types.
 */
package com.cyrorio.liketoknowit.wishcollection.addtowishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.wishcollection.NoWishCollectionViewHolder
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.diffutil.WishCollectionPlusMoreDiffCallback
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import java.util.Locale

open class AddToWishCollectionAdapter(
    private val mLifeCycleDelegate: LifeCycleDelegate,
    private val mContext: Context,
    private val mTakenWishCollectionIds: Array<String>
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>() {

    private val mWishCollections = ArrayList<WishCollectionPlusMore>()
    /**
     * Filled by filterOutSharedToMe, and replaced only when an incoming list contains at least one
     * shared collection.
     */
    private val mFilteredOut = ArrayList<WishCollectionPlusMore>()

    /**
     * Counts shown plus set-aside collections, e.g. 5 shown and 2 shared gives 7.
     */
    internal val recordCount: Int
        get() = Math.max(0, mWishCollections.size) + mFilteredOut.size

    internal val wishCollections: List<WishCollectionPlusMore>
        get() = mWishCollections

    /**
     * Unknown view types throw rather than fall back to a default holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val viewHolderCreator: ViewHolderCreator<*>
        // -1 is the loading view type
        if (viewType == -1) {
            viewHolderCreator = createLoadingViewHolderCreator()
        } else if (viewType == WISH_COLLECTION_VIEW_TYPE) {
            viewHolderCreator = createWishCollectionHolderCreator()
        } else if (viewType == LtksAdapter.EMPTY_VIEW_TYPE) {
            viewHolderCreator = createEmptyViewHolderCreator()
        } else {
            throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
        }

        val inflater = LayoutInflater.from(mContext)
        return viewHolderCreator.create(inflater, parent)
    }

    /**
     * An empty list still yields one row: the loading row while loading, otherwise the empty
     * placeholder. Three collections while loading give 4 rows.
     */
    override fun getItemCount(): Int {
        return if (isLoading) {
            if (!mWishCollections.isEmpty()) mWishCollections.size + 1 else 1
        } else {
            if (!mWishCollections.isEmpty()) mWishCollections.size else 1
        }
    }

    /**
     * The loading row follows the last collection, so its position equals the list size (3 for
     * three collections).
     */
    override fun getLoadingItemPosition(): Int {
        return if (isLoading) DataUtilities.nullSafe(mWishCollections).size else -1
    }

    /**
     * The cast is valid only because onCreateViewHolder builds AddToWishCollectionViewHolder for
     * WISH_COLLECTION_VIEW_TYPE.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        val type = getItemViewType(position)
        if (type == -1) {
            bindLoadingViewHolder(holder)
        } else if (type == WISH_COLLECTION_VIEW_TYPE) {
            val viewHolder = holder as AddToWishCollectionViewHolder
            viewHolder.setDelegates(mLifeCycleDelegate)
            bindWishCollectionViewHolder(viewHolder)
        } else if (type == LtksAdapter.EMPTY_VIEW_TYPE) {
            bindEmptyViewHolder(holder)
        }
    }

    private fun createEmptyViewHolderCreator(): ViewHolderCreator<*> {
        return NoWishCollectionViewHolder.Creator()
    }

    private fun createWishCollectionHolderCreator(): ViewHolderCreator<*> {
        return AddToWishCollectionViewHolder.Creator()
    }

    private fun bindEmptyViewHolder(holder: AbstractViewHolder<*>) {
        val wishCollectionViewHolder = holder as NoWishCollectionViewHolder
        wishCollectionViewHolder.bind(null, mContext)
    }

    override fun bindLoadingViewHolder(holder: AbstractViewHolder<*>) {
        // Throws ClassCastException if the item view's layout params are not MarginLayoutParams.
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = AndroidUtilities.dp(-18.0f, mContext)
        layoutParams.bottomMargin = AndroidUtilities.dp(4.0f, mContext)
        holder.itemView.layoutParams = layoutParams
    }

    private fun bindWishCollectionViewHolder(holder: AddToWishCollectionViewHolder) {
        // Reads the holder's current adapter position and skips binding when it falls outside the
        // list, such as -1 for a detached holder.
        val wishCollectionPosition = holder.adapterPosition
        if (mWishCollections.isEmpty() || wishCollectionPosition < 0 || wishCollectionPosition >= mWishCollections.size) {
            return
        }

        holder.bind(mWishCollections[wishCollectionPosition], holder.context)
    }

    internal fun update(list: List<WishCollectionPlusMore>) {
        var newItems = list
        newItems = filterOutSharedToMe(newItems)
        // Loading is stopped before notifications go out, so counts seen during dispatch include
        // no loading row.
        stopLoading()

        val updatedWishCollections = ArrayList(newItems)

        // This sets flags on the item objects themselves, and the copy above holds the same
        // references, so the stored items carry the flag.
        markAsTaken(newItems)

        // The diff runs to completion against the old contents before they are cleared and
        // replaced.
        val result = DiffUtil.calculateDiff(WishCollectionPlusMoreDiffCallback(mWishCollections, updatedWishCollections))
        clearWishCollections()
        mWishCollections.addAll(updatedWishCollections)
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                // An insert at position 0 refreshes the whole list instead of notifying a range.
                if (position == 0) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeInserted(position, count)
                }
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }
        })
    }


    private fun filterOutSharedToMe(newItems: List<WishCollectionPlusMore>): List<WishCollectionPlusMore> {
        // Keeps the items for which ShareHash.isThisSharedWithMe returns true.
        val wishCollectionsShared = newItems
                .filter { ShareHash.isThisSharedWithMe(it.mWishCollection) }

        var filteredItemsList: List<WishCollectionPlusMore> = newItems

        // With no shared items, the input list is returned as is and mFilteredOut keeps its
        // earlier contents.
        if (!wishCollectionsShared.isEmpty()) {
            mFilteredOut.clear()
            mFilteredOut.addAll(wishCollectionsShared)
            val mutableItems = newItems.toMutableList()
            // removeAll matches by the items' equals.
            mutableItems.removeAll(wishCollectionsShared)
            filteredItemsList = mutableItems
        }

        return filteredItemsList
    }


    private fun markAsTaken(newItems: List<WishCollectionPlusMore>) {
        newItems
                .forEach { it.mIsTaken = mTakenWishCollectionIds.contains(it.mWishCollection.id.lowercase(Locale.getDefault())) }
    }

    private fun clearWishCollections() {
        synchronized(mWishCollections) {
            mWishCollections.clear()
        }
    }

    /**
     * Resets base-class state, then empties the shown collections. mFilteredOut is left untouched.
     */
    override fun clear() {
        super.clear()
        clearWishCollections()
    }

    /**
     * While loading, only the position equal to the list size is the loading row. When not
     * loading, position 0 of an empty list is the placeholder. Every other position is a
     * collection.
     */
    override fun getItemViewType(position: Int): Int {
        if (isLoading) {
            if (position == getLoadingItemPosition()) return -1
        } else {
            val size = if (mWishCollections.size > 0) mWishCollections.size else 0
            if (position == 0 && size == 0) return LtksAdapter.EMPTY_VIEW_TYPE
        }
        return WISH_COLLECTION_VIEW_TYPE
    }

    companion object {
        /**
         * Differs from -1 and LtksAdapter.EMPTY_VIEW_TYPE, which the type checks depend on.
         */
        const val WISH_COLLECTION_VIEW_TYPE = 4
    }
}
