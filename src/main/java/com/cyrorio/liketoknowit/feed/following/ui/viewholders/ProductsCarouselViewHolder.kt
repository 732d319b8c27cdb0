/*
 * Shows one feed row as a horizontal carousel of an LTK's products, or as a "no tagged products"
 * message when a feature flag is on and the LTK lists no product ids. bind asks the data to load
 * its products, then fetches wish state for them in the companion, and then passes the wrapped
 * products to the lazily built ProductsCarouselAdapter through bindProducts. A timestamp set
 * through setTimestamp makes bindProducts drop results from requests that started before it.
 * setDelegates has to run before bind or getAdapter, because both read the lateinit delegates.
 * wishForProduct and unWishForProduct refresh one product's heart in place, and
 * showProductCarousel opens the shop flow for a tapped product.
 */
package com.cyrorio.liketoknowit.feed.following.ui.viewholders

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.databinding.LtkProductsHorizRecyclerListItemBinding
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.ProductsCarouselAdapter
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.ViewPoolDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ProductItemDecoration
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.ProductViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Instances come only from Creator, which inflates the item layout; the root binding is stored as
 * a plain ViewBinding and cast back by the binding property.
 */
class ProductsCarouselViewHolder private constructor(private val viewBinding: ViewBinding) :
        AbstractViewHolder<LtkWithPublisher>(viewBinding.root),
        ShowProductCarouselDelegate, KoinComponent {
    companion object {
        /**
         * Resolved from Koin once, when the companion is first used, and shared by every holder.
         */
        val wishListFetcher: WishListFetcher = KoinJavaComponent.get(WishListFetcher::class.java)
        /**
         * Attaches fetched wishes to the matching products of item and then calls runWhenDone. On
         * success, on error, and when the fetcher returns null, runWhenDone is called once, so the
         * carousel is bound whether or not wish state could be loaded.
         */
        fun getWishesForProducts(item: LtkWithPublisher, runWhenDone: () -> Unit) {
            Timber.d("recompHomeFeed: before: getWishesForProducts()")
            item.products?.apply {
                val productIds = this.map { it.id }.toTypedArray()
                val myCompDisposable = CompositeDisposable()
                // The fetch runs on the io scheduler and is observed on the main thread, so the
                // product mutations below and runWhenDone both happen on the main thread.
                var disposable = wishListFetcher.fetchWishForProductsRx(productIds)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy (
                        onError = {
                            Timber.d("recompHomeFeed: after: getWishesForProducts()")
                            runWhenDone()
                        },
                        onSuccess = { wishListMainDelta ->
                            wishListMainDelta.wishes?.forEach { wish ->
                                val key = wish.productId.normalizedSavedEntityKey()
                                // Ids are compared by their normalized keys, so a wish id written
                                // in a different form from the product id still matches. If two
                                // products share a key, only the first one gets the wish.
                                item.products?.firstOrNull() { it.id.normalizedSavedEntityKey() == key }?.let { product ->
                                    wish.productId = product.id
                                    product.wish = wish
                                }
                            }
                            Timber.d("recompHomeFeed: after: getWishesForProducts()")
                            runWhenDone()
                        })?.addTo(myCompDisposable)
                // The safe-call chain gives null when the fetcher returns no Rx source; in that
                // case nothing is subscribed, so the callback runs here instead.
                if (disposable == null) {
                    Timber.d("recompHomeFeed: after: getWishesForProducts()")
                    runWhenDone()
                }
            }
        }
    }

    /**
     * Copied into the adapter by both bind(list) and bindProducts; noExactSimilar is copied only
     * by bind(list).
     */
    var showInfluencer: Boolean = false
    var noExactSimilar: Boolean = false
    /**
     * Start time of the newest request. bindProducts ignores results whose request began earlier;
     * the default of 0 accepts everything.
     */
    private var mInstanceTimestamp: Long = 0

    private val binding: LtkProductsHorizRecyclerListItemBinding
        get() = viewBinding as LtkProductsHorizRecyclerListItemBinding

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
            LtkProductsHorizRecyclerListItemBinding.inflate(inflater, parent, false)
    )

    class Creator : ViewHolderCreator<LtkWithPublisher> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): ProductsCarouselViewHolder {
            return ProductsCarouselViewHolder(inflater, parent)
        }
    }

    fun getAdapter(): ProductsCarouselAdapter = mFeedProductsAdapter

    /**
     * Built on the first getAdapter call. Only at that moment is the paid-link visibility set from
     * the A/B flag. It reads wishForProductDelegate and lifeCycleDelegate, so setDelegates must
     * come first or the lateinit access throws.
     */
    private val mFeedProductsAdapter: ProductsCarouselAdapter by lazy {
        if (ABTest.removeMPC)
            binding.feedPostPaidLink.visibility = View.VISIBLE
        else
            binding.feedPostPaidLink.visibility = View.GONE

        ProductsCarouselAdapter().apply {
            setDelegates(
                wishForProductDelegate,
                this@ProductsCarouselViewHolder,
                lifeCycleDelegate
            )
            var manager = NpaLinearLayoutManager(this@ProductsCarouselViewHolder.context)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            val theRecyclerView = binding.recyclerView
            // Attaching to the RecyclerView is posted to the main-thread executor, so the adapter
            // is returned and may receive updates before it is attached.
            AppExecutors.appExecutors.mainThread().execute {
                theRecyclerView.layoutManager = manager
                theRecyclerView.adapter = this
                theRecyclerView.addItemDecoration(ProductItemDecoration(this@ProductsCarouselViewHolder.resources))
                theRecyclerView.setHasFixedSize(true)
                // Replaces the pool set in setDelegates with the lifecycle fragment's pool. That
                // fragment must implement ViewPoolDelegate, otherwise the cast throws
                // ClassCastException.
                theRecyclerView.setRecycledViewPool((lifeCycleDelegate.getLifeCycleFragment() as ViewPoolDelegate).viewPool)
            }
        }
    }

    fun setTimestamp(timestamp: Long) {
        mInstanceTimestamp = timestamp
    }

    fun unWishForProduct(wish: Wish?) {
        if (wish != null) {
            // Finds the first carousel product whose id matches the wish through the
            // KotlinExtensions eq helper.
            val ltkWithProduct: LtkWithProduct? = getAdapter().products.filter { column: LtkWithProduct -> with(KotlinExtensions) { column.product.id.eq(wish.productId) } }.firstOrNull()
            // Acts only when the product is currently wished, so a repeated unwish, or a wish for
            // a product not in this carousel, changes nothing.
            if (ltkWithProduct?.product?.isWishedFor == true) {
                ltkWithProduct.product.wish = null
                updateHolderOrNotify(ltkWithProduct)
            }
        }
    }

    fun wishForProduct(wish: Wish?) {
        if (wish != null) {
            // Ids are compared ignoring case; a missing product yields null, and the check below
            // then skips it.
            val ltkWithProduct: LtkWithProduct? = getAdapter().products.filter { column: LtkWithProduct -> column.product.id.equals(wish.productId, ignoreCase = true) }.firstOrNull()
            // The heart animation event is posted only when the state really flips from unwished
            // to wished.
            if (ltkWithProduct?.product?.isWishedFor == false) {
                ltkWithProduct.product.wish = wish
                updateHolderOrNotify(ltkWithProduct)
                Timber.d("Animate Heart Event ProductFeedVH")
                MainBus.sBus.post(AnimateHeartBeatEvent())
            }
        }
    }

    /**
     * Prefers redrawing the heart on the already-bound ProductViewHolder registered under the
     * product id, and falls back to notifyItemChanged when no holder is registered. If the product
     * is no longer in the list (index -1), nothing happens.
     */
    private fun updateHolderOrNotify(ltkWithProduct: LtkWithProduct) {
        val index = getAdapter().products.indexOf(ltkWithProduct)
        if (index >= 0) {
            val productViewHolder: ProductViewHolder? = getAdapter().viewHolders[ltkWithProduct.product.id] as ProductViewHolder?
            if (productViewHolder != null)
                productViewHolder.setWishImage(ltkWithProduct.product)
            else
                getAdapter().notifyItemChanged(index)
        }
    }

    private var notifyDelegate: NotifyDelegate? = null
    private lateinit var wishForProductDelegate: WishForProductDelegate
    private lateinit var lifeCycleDelegate: LifeCycleDelegate

    /**
     * Must be called before bind or getAdapter. The pool given here applies until the adapter's
     * deferred setup swaps in the fragment's pool.
     */
    fun setDelegates(
        wishDelegate: WishForProductDelegate,
        lifecycleDelegate: LifeCycleDelegate,
        viewPoolDelegate: ViewPoolDelegate,
        notifyDelegate: NotifyDelegate? = null
    ) {
        this.wishForProductDelegate = wishDelegate
        this.lifeCycleDelegate = lifecycleDelegate
        this.notifyDelegate = notifyDelegate
        binding.recyclerView.setRecycledViewPool(viewPoolDelegate.viewPool)
    }

    /**
     * The request time and layoutPosition are captured now, so the asynchronous callback works
     * with this bind's values. For example, a bind at elapsed time 1000 whose holder later gets
     * setTimestamp(1500) has its results dropped.
     */
    override fun bind(data: LtkWithPublisher?, context: Context) {
        UIUtilities.setFullSpan(this)
        val timestamp = SystemClock.elapsedRealtime()
        val pos = layoutPosition
        // The message replaces the carousel only when the flag is on and productIds is null or
        // empty; otherwise products load normally.
        if (IsFeatureFlag.showNoTaggedProductsPhrase() && data?.ltk?.productIds.isNullOrEmpty()) {
            binding.productFrameLayout.visibility = View.GONE
            binding.noProductsComposeView.apply {
                visibility = View.VISIBLE
                setContent {
                    NoProductsContent()
                }
            }
        } else {
            binding.productFrameLayout.visibility = View.VISIBLE
            binding.noProductsComposeView.visibility = View.GONE

            data?.getProducts(
                lifeCycleDelegate.getViewOrLifeCycleOwner(), null,
                callback = object : GetProductsCallback {
                    override fun onSuccess() {
                        data?.apply {
                            // Wish state is looked up only after the products load. The failure
                            // path binds whatever products the data already holds, without a wish
                            // lookup.
                            getWishesForProducts(this) {
                                bindProducts(data, timestamp, pos)
                            }
                        }
                    }

                    override fun onFailure() {
                        bindProducts(data, timestamp, pos)
                    }
                })
        }
    }

    @Composable
    private fun NoProductsContent() {
        // The tracking tag is applied to the whole row, icon and text together.
        Row(
            modifier = Modifier
                .UiTracking("lbl_no_tagged_products")
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .padding(top = 2.dp)
            )

            Text(
                modifier = Modifier
                    .padding(start = 4.dp),
                text = stringResource(id = R.string.no_tagged_products),
                style = defaultTextStyle()
            )
        }
    }

    /**
     * Binds a prepared list directly. It uses position 0 and skips the timestamp check and the
     * publisher update.
     */
    fun bind(list: List<LtkWithProduct>) {
        UIUtilities.setFullSpan(this)
        getAdapter().showInfluencer = showInfluencer
        getAdapter().noExactSimilar = noExactSimilar
        getAdapter().update(list,0)
    }

    /**
     * Wraps each product with its LTK. A null product list becomes an empty list, which still
     * replaces the adapter's content when the timestamp check passes.
     */
    fun bindProducts(data: LtkWithPublisher, timestamp: Long, pos: Int) {
        val list = mutableListOf<LtkWithProduct>()
        data.products?.forEach {
            list.add(LtkWithProduct(data, it))
        }
        //  Do not update the UI if this data is from an older request
        if (timestamp >= mInstanceTimestamp) {
            // The position captured at bind time is passed along with the list.
            getAdapter().update(list, pos)
            getAdapter().setPublisher(data)
            getAdapter().showInfluencer = showInfluencer
        }
    }

    /**
     * Collects the adapter's products into a Products holder and opens ShopNow on the first one
     * whose id equals currentProduct. The LTK of the first wrapped product is passed as context,
     * or a placeholder from createFakeLtkWithPublisher when the carousel is empty.
     */
    override fun showProductCarousel(currentProduct: String?) {
        var products = Products()
        products.products = mutableListOf<Product>().apply {
            getAdapter().products.forEach { add(it.product) }
        }
        var wrappedProductList: List<LtkWithProduct> = getAdapter().products
        products.products.forEach() { product ->
            if (product.id == currentProduct) {
                ShopNow.onProductClick(
                    products,
                    product,
                    currentProduct ?: "",
                    wrappedProductList,
                    null,
                    wrappedProductList.getOrElse(0) {
                        null
                    }?.ltk ?: LtkWithPublisher.createFakeLtkWithPublisher()
                )
                return@showProductCarousel
            }
        }
        // Reached when no product id equals currentProduct, including when currentProduct is null
        // and every product id is non-null.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }
}
