/*
 * Shows a publisher's LTKs in a grid, reusing LtksAdapter but binding every item to the publisher
 * held here. update(list) swaps the data through DiffUtil while holding a lock on ltks;
 * updatePublisher changes the publisher used at the next bind, and update() forces a full rebind
 * so visible rows pick up the change.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.discover.GridLtkHeightViewHolder
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.utilities.diffutil.LtkWithPublisherCallback
import com.cyrorio.liketoknowit.utilities.diffutil.UpdateCallbackScrolling
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class LtksByRecommendedProfileAdapter(private val ourContext: Context,
                                      private var publisher: Publisher,
                                      private val ourLifeCycleDelegate: LifeCycleDelegate) :
    LtksAdapter(null, null, ourLifeCycleDelegate, ourContext, Glide.with(ourContext), null),
    Updatable<List<LtkWithPublisher>?> {

    private val requestManager: RequestManager = Glide.with(ourContext)

    override fun getItemCount(): Int {
        return ltks.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridLtkHeightViewHolder {
        return  GridLtkHeightViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        bindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        bindViewHolder(holder, position, ArrayList())
    }
    private fun bindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        val ltkHolder = holder as GridLtkHeightViewHolder
        ltkHolder.setDelegates(ourLifeCycleDelegate)

        // The item is looked up by the holder's bindingAdapterPosition rather than by the position
        // argument.
        val ltk = ltks[ltkHolder.bindingAdapterPosition]
        // Overwrites the item's publisher with the adapter's current one on each bind, mutating
        // the entry stored in ltks.
        ltk.publisher = this.publisher
        ltkHolder.bind(ltk, requestManager, ourContext)
    }

    override val layoutManagerType: Int
        get() = 1

    fun updatePublisher(publisher: Publisher) {
        this.publisher = publisher
    }

    fun update() {
        notifyDataSetChanged()
    }

    override fun update(updatedData: List<LtkWithPublisher>?) {
        synchronized(ltks) {
            // Null and empty input both clear the list with a full refresh instead of a diff.
            if (updatedData.isNullOrEmpty()) {
                ltks.clear()
                notifyDataSetChanged()
            } else {
                // Copied so later changes to the caller's list cannot alter ltks.
                val ltkList = updatedData.toList()
                // The diff must be computed against the old contents before they are cleared;
                // dispatching after the swap lets the callbacks see the new items.
                val diffResult = DiffUtil.calculateDiff(LtkWithPublisherCallback(ltks, ltkList))
                ltks.clear()
                ltks.addAll(ltkList)
                diffResult.dispatchUpdatesTo(UpdateCallbackScrolling(this))
            }
        }
    }
}
