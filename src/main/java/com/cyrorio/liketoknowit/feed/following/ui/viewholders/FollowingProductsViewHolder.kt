/*
 * Shows one followed post's products as a horizontal carousel inside a feed row, and keeps the
 * hearts on those products in step with wish changes. A row is bound from an LtkWithPublisher
 * whose products load asynchronously. The result becomes LtkWithProduct rows, each product id is
 * registered with the FollowingAdapterDelegate, and the rows go into a lazily built
 * FollowingProductsAdapter. setDelegates must run before the adapter is first touched, and
 * setTimestamp marks which loads are still current. Wish and unwish calls find the matching row
 * and either redraw its live holder or ask the adapter to rebind it.
 */
package com.cyrorio.liketoknowit.feed.following.ui.viewholders

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.feed.following.FollowingProductsAdapter
import com.cyrorio.liketoknowit.feed.following.delegates.FollowingAdapterDelegate
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.ViewPoolDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ProductItemDecoration
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct


import timber.log.Timber

/**
 * The constructor is private, so instances come only from Creator; callers then call setDelegates
 * before any bind.
 */
class FollowingProductsViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) : AbstractViewHolder<LtkWithPublisher>(inflater, parent, R.layout.ltk_products_horiz_recycler_list_item), ShowProductCarouselDelegate {
    /**
     * Built on the first read of adapter and reads both lateinit delegates, so reading it before
     * setDelegates throws UninitializedPropertyAccessException.
     */
    private val mFeedProductsAdapter: FollowingProductsAdapter by lazy {
        FollowingProductsAdapter().apply {
            setDelegates(mWishForProductDelegate, this@FollowingProductsViewHolder, mLifeCycleDelegate)
            val llm = NpaLinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            // Wiring is queued on the main-thread executor rather than done inline, so it may run
            // after the adapter has already been returned to the caller.
            AppExecutors.getAppExecutors().mainThread().execute {
                itemView.recycler_view.layoutManager = llm
                itemView.recycler_view.adapter = this
                itemView.recycler_view.addItemDecoration(ProductItemDecoration(resources))
                itemView.recycler_view.setHasFixedSize(true)
                // Replaces the pool set in setDelegates with the lifecycle fragment's pool; that
                // fragment must implement ViewPoolDelegate or the cast throws ClassCastException.
                itemView.recycler_view.setRecycledViewPool((mLifeCycleDelegate.getLifeCycleFragment() as ViewPoolDelegate).viewPool)
            }
        }
    }

    /**
     * Cut-off for async loads: only binds started at or after this elapsedRealtime value may apply
     * their products.
     */
    private var mInstanceTimestamp: Long = 0
    private lateinit var mWishForProductDelegate: WishForProductDelegate
    var showInfluencer: Boolean = false
    var noExactSimilar: Boolean = false
    private lateinit var mLifeCycleDelegate: LifeCycleDelegate
    private lateinit var mFollowingAdapterDelegate: FollowingAdapterDelegate
    /**
     * True only while showProductCarousel is posting, so a nested call made during the post
     * returns early.
     */
    private var mCallingProductCardCarousel = false

    val adapter: FollowingProductsAdapter
        get() = mFeedProductsAdapter

    fun setTimestamp(timestamp: Long) {
        mInstanceTimestamp = timestamp
    }

    override fun bind(item: LtkWithPublisher?, context: Context) {
        // Captured before the async load so the callback can tell whether a later setTimestamp has
        // superseded it; with mInstanceTimestamp 5000, a bind begun at 4900 is dropped and one
        // begun at 5100 is applied.
        val methodTimestamp = SystemClock.elapsedRealtime()
        // A null item binds nothing. Success and failure both render whatever item.products holds,
        // so a failed load still shows the products already held, or an empty row.
        item?.getProducts(mLifeCycleDelegate.getViewOrLifeCycleOwner(), null, callback = object: GetProductsCallback {
            override fun onSuccess() {
                bindProducts(item, methodTimestamp)
            }
            override fun onFailure() {
                bindProducts(item, methodTimestamp)
            }
        })
    }

    fun bind(list: List<LtkWithProduct>) {
        // The flags are copied before update so they are already in place when update runs.
        adapter.showInfluencer = showInfluencer
        adapter.noExactSimilar = noExactSimilar
        adapter.update(list)
    }

    private fun bindProducts(item: LtkWithPublisher, timestamp: Long) {
        if (timestamp < mInstanceTimestamp) return
        // A null products list becomes an empty list, which clears the carousel; each product id
        // is registered to this holder before its row is made.
        val products = item.products?.mapTo(mutableListOf()) { product ->
            mFollowingAdapterDelegate.putFeedProductViewHolder(product.id, this@FollowingProductsViewHolder)
            LtkWithProduct(item, product) }
                ?: mutableListOf<LtkWithProduct>()
        // Skip results of binds started before the holder's current timestamp
        if (timestamp >= mInstanceTimestamp) {
            adapter.apply {
                update(products)
                setPublisher(item)
                showInfluencer = this@FollowingProductsViewHolder.showInfluencer
            }
        }
    }

    fun wishForProduct(wish: Wish?) {
        if (wish == null) return
        // Ids are matched ignoring case, and only the first matching row changes; an already
        // wished product is left alone, so the heart beat event is posted only on a real change.
        adapter.products.find { ltkWithProduct ->  ltkWithProduct.product.id.equals(wish.productId, true)}?.run {
            if (!product.isWishedFor()) {
                product.wish = wish
                updateHolderOrNotify(this)
                Timber.d("Animate Heart Event ProductFeedVH")
                MainBus.sBus.post(AnimateHeartBeatEvent())
            }
        }
    }

    fun unWishForProduct(wish: Wish?) {
        if (wish == null) return
        adapter.products.find { ltkWithProduct ->  ltkWithProduct.product.id.equals(wish.productId, true)}?.run {
            // Mirrors wishForProduct: only a wished product is cleared, and no animation event is
            // posted.
            if (product.isWishedFor()) {
                product.wish = null
                updateHolderOrNotify(this)
            }
        }
    }

    private fun updateHolderOrNotify(ltkWithProduct: LtkWithProduct) {
        // A negative index means the row is no longer in the adapter's list, and nothing is
        // refreshed.
        val idx = adapter.products.indexOf(ltkWithProduct)
        if (idx >= 0) {
            // A holder registered for the id is still showing the row, so only its heart image is
            // redrawn; otherwise notifyItemChanged makes the adapter rebind the row at idx.
            val productViewHolder = adapter.viewHolders.get(ltkWithProduct.product.id)
            if (productViewHolder != null) {
                productViewHolder.setWishImage(ltkWithProduct.product)
            } else {
                adapter.notifyItemChanged(idx)
            }
        }
    }

    /**
     * Must be called before bind or any use of adapter, since both read these lateinit fields.
     */
    fun setDelegates(
            wishDelegate: WishForProductDelegate,
            lifecycleDelegate: LifeCycleDelegate,
            followingAdapterDelegate: FollowingAdapterDelegate,
            viewPoolDelegate: ViewPoolDelegate) {
        mWishForProductDelegate = wishDelegate
        mLifeCycleDelegate = lifecycleDelegate
        mFollowingAdapterDelegate = followingAdapterDelegate
        itemView.recycler_view.setRecycledViewPool(viewPoolDelegate.viewPool)
    }

    override fun showProductCarousel(currentProduct: String?) {
        if (mCallingProductCardCarousel) return
        mCallingProductCardCarousel = true
        // The event receives the bare products for the carousel along with the rows themselves; a
        // null currentProduct is sent as an empty string.
        val products = Products()
        products.products = adapter.products.mapTo(mutableListOf()) { it.product }
        // Every product row carries the ltk it belongs to, so the rows are handed on as they are.
        val ltks = adapter.products
        MainBus.sBus.post(ShowProductCardCarouselEvent(products, currentProduct.orEmpty(), ltks, 0, false))
        mCallingProductCardCarousel = false
    }

    /**
     * The only way to create a holder, since the constructor is private.
     */
    class Creator : ViewHolderCreator<LtkWithPublisher> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FollowingProductsViewHolder {
            return FollowingProductsViewHolder(inflater, parent)
        }

    }

}

// The views of ltk_products_horiz_recycler_list_item that the kotlinx.android.synthetic import gave, looked up by id
private val android.view.View.recycler_view: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.cyrorio.liketoknowit.R.id.recycler_view)
