/*
 * Builds a hashtag search list on top of LtksAdapter: row 0 is a full-span hashtag header, row 1
 * an optional follow-filter toggle, then one row per LTK, plus a loading row where the base class
 * places it. getItemCount, getItemViewType and getLtkWithPublisherByPosition must agree on these
 * offsets, so changing one row kind means updating all three. update appends only LTKs not already
 * listed.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.hashtags.delegates.HashtagFilterDelegate
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publisher_flow.scheduling.layoutInflater
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import models.flows.switchflow.SwitchFlow

open class SearchLtksByHashtagAdapter(
    arguments: Bundle,
    context: Context,
    private val hashtagFilterDelegate: HashtagFilterDelegate,
    lifeCycleDelegate: LifeCycleDelegate?,
    val followSwitchFlow: SwitchFlow,
    requestManager: RequestManager?,
    likeLtkDelegate: LikeLtkDelegate?,
    followPublisherDelegate: FollowPublisherDelegate?,
    stopLoadingDelegate: StopLoadingDelegate?
) : LtksAdapter(
    context = context,
    lifeCycleDelegate = lifeCycleDelegate,
    ltksRequestManager = requestManager,
    likeLtkDelegate = likeLtkDelegate,
    followPublisherDelegate = followPublisherDelegate,
    stopLoadingDelegate = stopLoadingDelegate
) {
    /**
     * Falls back to a default event when the bundle lacks the entry or holds another type, so
     * hashtag fields below may be null.
     */
    private val event: HashtagSelectedEvent =
        (arguments.getSerializable("ARG_HASHTAG_SELECTED_EVENT") as? HashtagSelectedEvent)
            ?: HashtagSelectedEvent()

    override fun createSectionViewHolderCreator(): ViewHolderCreator<*> {
        return HashtagHeaderViewHolder.Creator()
    }

    override fun getItemCount(): Int {
        val numberOfFilterItems: Int =
            if (ltks.isEmpty() || !hashtagFilterDelegate.showFilterToggle) { 0 } else { 1 }
        val numberOfLoadingItems: Int = if (isLoading) { 1 } else { 0 }
        // With no LTKs the filter row is dropped and only header and loading rows remain (2 while
        // loading, else 1); e.g. 10 LTKs with toggle shown and loading gives 1 + 1 + 1 + 10 = 13.
        val totalLtks: Int = if (ltks.isEmpty()) {
            if (isLoading) {
                2
            } else {
                1
            }
        } else {
            1 + numberOfFilterItems + numberOfLoadingItems + ltks.size
        }
        return totalLtks
    }

    fun setRequiredInfo(fromDiscoverHashtag: Boolean) {
        this.fromDiscoverHashtag = fromDiscoverHashtag
        // A missing hashtag leaves the selection as an empty string.
        selectedHashtag = event.hashtag?.key.orEmpty()
    }

    override fun getItemViewType(position: Int): Int {
        // The loading position is tested first, so it wins even if it equals 0 or 1.
        return when (position) {
            // loading row
            getLoadingItemPosition() -> -1
            0 -> LtksAdapter.SECTION_VIEW_TYPE
            1 -> if (hashtagFilterDelegate.showFilterToggle) FILTER_VIEW_TYPE else LtksAdapter.LTK_VIEW_TYPE
            else -> LtksAdapter.LTK_VIEW_TYPE
        }
    }

    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher {
        // Counts the filter row; the loading row is subtracted only when it sits before position,
        // e.g. toggle shown, not loading, position 2 maps to ltks[0].
        val numberOfSectionItems = if (hashtagFilterDelegate.showFilterToggle) 1 else 0
        val numberOfLoadingItems = if (isLoading && getLoadingItemPosition() < position) 1 else 0
        return ltks[position - 1 - numberOfSectionItems - numberOfLoadingItems]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            FILTER_VIEW_TYPE -> {
                val filterViewCreation = HashtagFilterByFollowedViewHolder.Creator()
                filterViewCreation.create(parent.context.layoutInflater, parent)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Delegates with an empty payload list so both bind paths share one implementation.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        // Binding is skipped entirely when the adapter no longer has a context.
        val context = context ?: return
        when (holder) {
            is HashtagHeaderViewHolder -> {
                UIUtilities.setFullSpan(holder)
                holder.bind(event.hashtag?.subtitle ?: "", context)
            }
            is HashtagFilterByFollowedViewHolder -> {
                UIUtilities.setFullSpan(holder)
                holder.bind(
                    HashtagFilterByFollowedViewHolder.Item(
                        event.hashtag?.key ?: "",
                        followSwitchFlow,
                    ) { isChecked ->
                        followSwitchFlow.updateSwitchChecked(isChecked = isChecked)
                        // The switch state is updated before the refilter is requested.
                        hashtagFilterDelegate.filterHashtag()
                    },
                    context,
                )
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun update(list: List<LtkWithPublisher>?) {
        // Stopping first means previousItemCount is measured after the loading row is dropped from
        // the count.
        stopLoading()

        val previousItemCount = itemCount
        var numInserted = 0

        list.orEmpty().forEach {
            // Duplicates, judged by equals, are skipped so repeated pages do not add rows twice.
            if (!ltks.contains(it)) {
                ltks.add(it)
                numInserted++
            }
        }

        if (numInserted > 0) {
            // The range is the count difference, not numInserted, so a newly shown filter row is
            // included: with no prior LTKs and toggle on, count goes 1 to 5 for 3 new LTKs,
            // inserting 4 rows at position 1.
            notifyItemRangeInserted(previousItemCount, itemCount - previousItemCount)
        }
    }

    override val layoutManagerType: Int get() = 1

    companion object {
        const val FILTER_VIEW_TYPE = 101
    }
}
