/*
 * Backs a list whose first row shows one expanded hero post with its publisher, followed by one
 * row per post in ltks and, while loading, a loading row. The suspend update stores the hero,
 * resets the per-hero bind flag and notifies the list on the main thread. The payload bind then
 * binds the cached expanded holder once, as an update. onCreateViewHolder builds that expanded
 * holder only once and reuses it, so its delegates are set a single time. Two collectors started
 * in init copy wish and unwish results onto the stored hero's products without notifying the list.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class LtkViewerAdapter(
    private val isGiftGuide: Boolean,
    private val _likeLtkDelegate: LikeLtkDelegate,
    private val _followPublisherDelegate: FollowPublisherDelegate,
    private val _wishDelegate: WishForProductDelegate,
    private val _lifeCycleDelegate: LifeCycleDelegate,
    context: Context,
    requestManager: RequestManager?,
    stopLoadingDelegate: StopLoadingDelegate?,
    private val videoContent: VideoContent
) : LtksAdapter (_likeLtkDelegate, _followPublisherDelegate, _lifeCycleDelegate, context, requestManager,
    stopLoadingDelegate, likedSource = LikedSource.LTK
), KoinComponent {

    companion object {
        private const val EXPANDED_LTK_VIEW_TYPE: Int = 2
    }

    /**
     * Injected lazily through Koin, so it is first resolved when the collectors launched from init
     * read it.
     */
    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    /**
     * The hero post; while it is null, row 0 is typed and bound as an ordinary LTK row.
     */
    private var ltkWithPublisher: LtkWithPublisher? = null
    private var highlightedProductId: String? =  null
    private var hasBeenBound = false
    private var heroHasBeenBound = false
    /**
     * Reset by the suspend update for each stored hero and set after that hero's first payload
     * bind, so the hero row is bound only once per hero.
     */
    private var hasBindCompletedBefore = false
    /**
     * The single expanded holder, reused on every request for the hero view type, so only one hero
     * row can exist at a time.
     */
    var ltkExtendedViewHolder: LtkExtendedViewHolder? = null

    init {
        setWishCollector()
        setUnWishCollector()
        setHasStableIds(false)
    }

    /**
     * Clears the flag that bindLtkWithPublisher sets once a hero has actually been bound to the
     * holder.
     */
    fun notifyViewCreated() {
        heroHasBeenBound = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            EXPANDED_LTK_VIEW_TYPE -> {
                // Delegates are attached only when the holder is first built, so a reused holder
                // keeps the delegates from that first call.
                if (ltkExtendedViewHolder == null) {
                    val holder = LtkExtendedViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)
                    bindDelegates(holder)
                    ltkExtendedViewHolder = holder
                }
                ltkExtendedViewHolder!!
            }
            LTK_VIEW_TYPE -> createLtkViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            -1 -> createLoadingViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            else -> throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
        }
    }

    private fun setWishCollector() {
        // Runs on the fragment's lifecycleScope until that scope is cancelled, and writes
        // product.wish from an IO thread without notifying the adapter, so the new state appears
        // only on a later bind.
        _lifeCycleDelegate.getLifeCycleFragment().lifecycleScope.launch(Dispatchers.IO) {
            wishCollectionViewModel.wishState.collect {
                if (it?.isSuccessful == true) {
                    // Each hero product takes the first successful wish whose productId matches
                    // its id; products with no match keep their current wish.
                    ltkWithPublisher?.products?.forEach { product ->
                        it.data?.wishes?.find { wish -> wish.productId.eq(product.id) }?.let { wish ->
                            product.wish = wish
                        }
                    }
                }
            }
        }
    }

    private fun setUnWishCollector() {
        _lifeCycleDelegate.getLifeCycleFragment().lifecycleScope.launch(Dispatchers.IO) {
            wishCollectionViewModel.unWishState.collect {
                if (it?.isSuccessful == true) {
                    ltkWithPublisher?.products?.forEach { product ->
                        it.data?.wishes?.find { wish -> wish.productId.eq(product.id) }?.let {
                            product.wish = null
                        }
                    }
                }
            }
        }
    }

    private fun bindDelegates(holder: AbstractViewHolder<*>) {
        (holder as? LtkExtendedViewHolder)?.setDelegates(
            _likeLtkDelegate,
            _followPublisherDelegate,
            _wishDelegate,
            _lifeCycleDelegate,
            videoContent
        )
    }

    /**
     * Row 0 is the hero, so rows are shifted by one: position 1 reads ltks[0], while position 0
     * reads index -1, which fails and returns null, as does any position past the end.
     */
    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? =
        try {
            ltks[position - 1]
        } catch (e: Exception){
            null
        }

    override fun getItemCount(): Int {
        // The hero row is always counted, even without a hero. For example, 3 posts while loading
        // gives 1 + 3 + 1 = 5.
        var count = 1
        count += ltks.size

        return if (isLoading) {
            count++
            count
        } else {
            count
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row takes priority over both hero and LTK types at its position.
        if (isLoading && position == getLoadingItemPosition()) {
            //The item has to be LoadingViewHolder
            return -1
        }

        return when (position) {
            0 -> {
                if (ltkWithPublisher != null) {
                    EXPANDED_LTK_VIEW_TYPE
                } else {
                    LTK_VIEW_TYPE
                }
            }
            else -> LTK_VIEW_TYPE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyLtkChanged(isInsert: Boolean) {
        if (isInsert) {
            notifyDataSetChanged()
        } else {
            // Covers the hero row, plus the loading row while loading, but never more rows than
            // exist. With itemCount 5 and loading, rows 0 and 1 get the "update" payload.
            var size = 1
            if (isLoading) size++
            val itemCountNew = itemCount.coerceAtMost(size).coerceAtLeast(0)
            notifyItemRangeChanged(0, itemCountNew, "update")
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        val holderType = getItemViewType(position)
        if (holderType == EXPANDED_LTK_VIEW_TYPE) {
            // The hero is bound here once for each hero that update stores, and only as an
            // update; later payload or full binds of the same hero are skipped.
            if (!hasBeenBound && !hasBindCompletedBefore) {
                bindLtkWithPublisher(holder, isUpdate = true)
                hasBindCompletedBefore = true
            }
        } else if (payloads.isEmpty() || holderType != LTK_VIEW_TYPE) {
            // Full binds cover unpayloaded LTK rows and the loading row; payloads are only
            // meaningful to LTK rows.
            onBindViewHolder(holder, position)
        } else {
            // The empty lambda is passed as the final argument of bindLtkViewHolder.
            bindLtkViewHolder(holder as AbstractViewHolder<LtkWithPublisher>, position, payloads, false, likedSource) { }
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        val holderType = getItemViewType(position)
        when (holderType) {
            LTK_VIEW_TYPE -> {
                bindLtkViewHolder(holder as AbstractViewHolder<LtkWithPublisher>, position, ArrayList(), false, likedSource) { }
            }
            -1 -> {
                bindLoadingViewHolder(holder)
            }
            else -> {
                // Reached for the hero type and binds it as a full, non-update bind.
                bindLtkWithPublisher(holder, false)
            }
        }
    }

    private fun bindLtkWithPublisher(holder: AbstractViewHolder<*>, isUpdate: Boolean) {
        if (holder is LtkExtendedViewHolder) {
            UIUtilities.setFullSpan(holder)
            holder.setHighlightedProductId(highlightedProductId)
            // The update mark is set before bind, so bind sees it for this hero.
            if (isUpdate) holder.setIsUpdate()
            // Without a hero the holder only receives span and highlight settings and stays
            // unbound.
            ltkWithPublisher?.let {
                holder.bind(isGiftGuide, it)
                heroHasBeenBound = true
            }
        }
    }

    suspend fun update(ltkWithPublisher: LtkWithPublisher?) {
        stopLoading()
        // A null hero only stops loading; the previously stored hero and flags stay as they were.
        if (ltkWithPublisher == null) return
        // True when a hero was already stored, meaning this call replaces one.
        val isUpdate = this.ltkWithPublisher != null
        val isTheSame = !isUpdate && this.ltkWithPublisher?.isTheSameAs(ltkWithPublisher) == true
        this.ltkWithPublisher = ltkWithPublisher
        // The stored hero is new to the hero row, so its next bind shows it.
        hasBindCompletedBefore = false
        Timber.d("noproducts: productIds: ${ltkWithPublisher.ltk.productIds?.size}, products: ${ltkWithPublisher.products?.size}, isTheSame: $isTheSame")
        if (!isTheSame) {
            // isUpdate is passed as isInsert. Replacing a hero refreshes the whole list, while the
            // first hero changes only the first one or two rows with the "update" payload.
            withContext(Dispatchers.Main) { notifyLtkChanged(isUpdate) }
        }
    }

    fun setHighlightedProductId(highlightedProductId: String?) {
        this.highlightedProductId = highlightedProductId
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun update(list: List<LtkWithPublisher>?) {
        stopLoading()
        val oldLtksCount = ltks.size
        list?.let { ltkList ->
            ltkList.forEach { ltk -> if (!ltks.contains(ltk)) ltks.add(ltk) }
        }
        notifyDataSetChanged()
    }

    override val layoutManagerType: Int
        get() = 1
}
