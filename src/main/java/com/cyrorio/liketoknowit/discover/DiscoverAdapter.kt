/*
 * Extends the shared ltks list adapter for the Discover feed with a header block: an optional
 * promotion banner, a section header with a grid/list toggle, and a hashtags row, followed by the
 * ltks. getItemViewType, getItemCount and ltksOffset share one layout rule, so ltk index i sits at
 * adapter position i + 2, or i + 3 with a promotion. Data arrives through startLoading and then
 * update, which diffs the old and new ltk lists and shifts each change by that offset before
 * notifying the RecyclerView. setLifeCycleOwner must be called before the hashtags row is first
 * created.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.hashtags.HashtagsSectionViewHolder
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.HeaderWithOnlyIconIsClickableViewHolder
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class DiscoverAdapter(
    likeLtkDelegate: LikeLtkDelegate,
    followPublisherDelegate: FollowPublisherDelegate,
    lifeCycleDelegate: LifeCycleDelegate,
    context: Context,
    requestManager: RequestManager,
    stopLoadingDelegate: StopLoadingDelegate
): LtksAdapter(likeLtkDelegate, followPublisherDelegate, lifeCycleDelegate, null, context, requestManager, stopLoadingDelegate){

    companion object {
        /**
         * View type that getItemViewType returns for the hashtags row; onCreateViewHolder matches
         * it to build that row with its own Creator instead of the inherited path.
         */
        const val HASHTAGS_SECTION_VIEW_TYPE = 51
    }

    init {
        // Runs at construction and passes the "Discover" name to the inherited getPromotion;
        // promotionObject reads the result back through getLtksPromotionObject.
        getPromotion("Discover", context)
    }

    /**
     * Set by startLoading and read by update to decide whether existing ltks are dropped before
     * the new ones are added. It keeps its value until the next startLoading call.
     */
    private var mShouldClearLtks = false
    /**
     * Declared lateinit, so creating a hashtags row before setLifeCycleOwner throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLifeCycleOwner: LifecycleOwner

    val promotionObject: PromotionObject
        get() {
            return getLtksPromotionObject()
        }

    /**
     * Read again on each access from the setting named "DISCOVER_LAYOUT_MANAGER", so a toggle made
     * through onGridListClick shows up on the next read.
     */
    override val layoutManagerType: Int get() {
        return LtksAdapterHelper.getLayoutManagerTypeByName("DISCOVER_LAYOUT_MANAGER", context)
    }

    override fun createSectionViewHolderCreator(): ViewHolderCreator<*> {
        return HeaderWithOnlyIconIsClickableViewHolder.Creator()
    }

    private fun createHashtagsSectionViewHolderCreator(): ViewHolderCreator<*> {
        // The hashtags row's Creator receives this owner's lifecycleScope, which ties the row's
        // coroutine work to that owner's lifecycle.
        val lifecycleScope = mLifeCycleOwner.lifecycleScope

        return HashtagsSectionViewHolder.Creator(lifecycleScope)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        if (viewType == HASHTAGS_SECTION_VIEW_TYPE) {
            val creator = createHashtagsSectionViewHolderCreator()
            val inflater = LayoutInflater.from(context)

            return creator.create(inflater, parent)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun bindSectionViewHolder(holder: AbstractViewHolder<*>?) {
        super.bindSectionViewHolder(holder)
        // The cast holds because createSectionViewHolderCreator builds this holder type for the
        // section row; any other holder type here would throw ClassCastException.
        val typedHolder = holder as HeaderWithOnlyIconIsClickableViewHolder
        val context = context
        // When context is null, the header is left unbound.
        context?.let {
            val item = HeaderWithOnlyIconIsClickableViewHolder.Item(it.getString(R.string.discover), false, getCurrentGridListIcon(), onGridListClick)
            typedHolder.bind(item, it)
        }
    }

    private fun bindHashtagsSectionViewHolder(holder: AbstractViewHolder<*>?) {
        // The row is bound with a null item, so only the context is passed to it.
        UIUtilities.setFullSpan(holder)
        context?.let {
            holder?.bind(null, it)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Passes the call on to the payload overload, so a hashtags row gets bound whichever
        // overload RecyclerView calls.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (holder is HashtagsSectionViewHolder) {
            bindHashtagsSectionViewHolder(holder)
        }
    }

    private fun getCurrentGridListIcon(): Int {
        return LtksAdapterHelper.getDrawableByName("DISCOVER_LAYOUT_MANAGER", context)
    }

    /**
     * Flips the stored layout setting and asks the hosting fragment to switch its ltk view when
     * that fragment is an LtksFragment. It then refreshes the tapped icon and its content
     * description from the new setting and records the toggle with Amplitude.
     */
    private val onGridListClick: (ImageView) -> Unit = { iconView: ImageView ->
        LtksAdapterHelper.changeLayoutManagerType("DISCOVER_LAYOUT_MANAGER", context)
        val lifeCycleFragment = lifeCycleDelegate.getLifeCycleFragment()
        if (lifeCycleFragment is LtksFragment<*>) {
            lifeCycleFragment.changeTypeOfLtkView("DISCOVER_LAYOUT_MANAGER")
        }

        iconView.setImageResource(LtksAdapterHelper.getDrawableByName("DISCOVER_LAYOUT_MANAGER", context))
        iconView.contentDescription = LtksAdapterHelper.getContentDescByName("DISCOVER_LAYOUT_MANAGER", context)

        AmplitudeTrackingManager.toggleLayout("/layout-toggle/likes", "DISCOVER_LAYOUT_MANAGER", context)
    }

    override fun getItemViewType(position: Int): Int {
        val promotionOffset = if (havePromotion == true) 1 else 0
        val size = ltks.size
        // Header rows are resolved before the loading check, so positions 0 to 2 are the banner,
        // section and hashtags rows with a promotion, or positions 0 and 1 are the section and
        // hashtags rows without one.
        if (havePromotion == true && position == 0) {
            return LtksAdapter.BANNER_AD_VIEW_TYPE
        } else if (havePromotion == true && position == 1 || (havePromotion == false && position == 0)) {
            return LtksAdapter.SECTION_VIEW_TYPE
        } else if (havePromotion == true && position == 2 || (havePromotion == false && position == 1)) {
            return HASHTAGS_SECTION_VIEW_TYPE
        } else if (isLoading) {
            if (size == 0) {
                return -1
            } else if (havePromotion == true && position == 0) {
                return LtksAdapter.BANNER_AD_VIEW_TYPE
            } else if (position - promotionOffset == size + 2) {
                return -1
            }
        }
        return LtksAdapter.LTK_VIEW_TYPE
    }

    /**
     * Counts the optional banner and the section header, plus the hashtags row when there are ltks
     * and a loading row while loading; with 3 ltks, a promotion and loading this gives
     * 1 + 3 + 3 = 7.
     */
    override fun getItemCount(): Int {
        var itemCount = if (havePromotion == true) 1 else 0
        if (isLoading) {
            // While loading with no ltks, the 2 added rows resolve in getItemViewType to the
            // section and hashtags types.
            if (ltks.size == 0)
                itemCount += 2
            else
                itemCount += ltks.size + 3
        } else {
            if (ltks.size > 0)
                itemCount += ltks.size + 2
            else
                itemCount += 1
        }
        return itemCount
    }

    fun startLoading(shouldClearLtks: Boolean) {
        // Stored before super.startLoading so that the next update knows whether to replace the
        // list or append to it.
        mShouldClearLtks = shouldClearLtks
        super.startLoading()
    }

    override fun update(ltkWithPublishers: List<LtkWithPublisher>?) {
        stopLoading()
        // The copy is taken before clear and addAll change ltks, so the diff compares the list as
        // it was displayed with the new one.
        val oldLtks = ArrayList<LtkWithPublisher>(this.ltks)
        if (mShouldClearLtks) {
            this.clear()
        }
        // A null or empty result leaves ltks as they are apart from the optional clear, so the
        // diff then reports only removals or nothing.
        if (ltkWithPublishers != null && ltkWithPublishers.isNotEmpty()) {
            this.ltks.addAll(ltkWithPublishers)
        }
        val callback = LtksUpdateDiffCallback(oldLtks, this.ltks)
        val diffResult = DiffUtil.calculateDiff(callback)
        // DiffUtil reports positions as ltk indices, so the updates go through LtksUpdateCallback,
        // which shifts them past the header rows.
        diffResult.dispatchUpdatesTo(LtksUpdateCallback(this))
    }

    private fun ltksOffset(): Int {
        // Number of header rows ahead of the first ltk: 3 with a promotion (banner, section,
        // hashtags), otherwise 2.
        return (if (havePromotion == true) 1 else 0) + 2
    }

    /** The ltks start below the banner, section and hashtags rows. */
    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? =
        synchronized(SYNC_LOCK) { ltks[position - ltksOffset()] }

    /**
     * Diffs only the raw ltk lists, without the header rows, so every position it reports is a
     * list index.
     */
    private class LtksUpdateDiffCallback(var oldLtks: List<LtkWithPublisher>,
                                         var newLtks: List<LtkWithPublisher>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldLtks.size
        }

        override fun getNewListSize(): Int {
            return newLtks.size
        }

        /**
         * Items match only when they are the same object, so an equal copy counts as a removal
         * plus an insertion. areContentsTheSame then uses equals to decide whether a matched item
         * needs a change notice.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldLtks[oldItemPosition] === newLtks[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldLtks[oldItemPosition] == newLtks[newItemPosition]
        }
    }

    private class LtksUpdateCallback(var adapter: DiscoverAdapter) : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            // An insertion at the head, as after a clear or from an empty list, triggers a full
            // refresh. Elsewhere, inserting 5 ltks at index 4 with a promotion notifies positions
            // 7 to 11.
            if (position == 0) {
                adapter.notifyDataSetChanged()
            } else {
                adapter.notifyItemRangeInserted(position + adapter.ltksOffset(), count)
            }
        }

        override fun onRemoved(position: Int, count: Int) {
            // A removal reported at -1 is skipped; any other removal is shifted by ltksOffset like
            // the other callbacks.
            if (position != -1) {
                adapter.notifyItemRangeRemoved(position + adapter.ltksOffset(), count)
            }
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapter.notifyItemMoved(fromPosition + adapter.ltksOffset(), toPosition + adapter.ltksOffset())
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapter.notifyItemRangeChanged(position + adapter.ltksOffset(), count, payload)
        }
    }

    fun setLifeCycleOwner(lifeCycleOwner: LifecycleOwner) {
        // Must run before the first hashtags row is created, because mLifeCycleOwner is read
        // there.
        mLifeCycleOwner = lifeCycleOwner
    }
}
