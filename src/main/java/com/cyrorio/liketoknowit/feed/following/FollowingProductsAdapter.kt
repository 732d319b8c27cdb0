/*
 * Feeds a RecyclerView with a list of products. Products marked SIMILAR are left out. When the
 * similar-products helper reports any, one trailing row is added showing their count, the first
 * one's image, the current publisher and a sale. The owner calls setDelegates first, because it
 * sets the lifecycle scope and delegates that update and binding read. Assigning products then
 * runs update, which recomputes the similar count and sale, diffs the old list against the new one
 * and dispatches the changes on the main thread. Each bound product row observes that product's
 * wishes and rebinds itself while it still shows the same product.
 */
package com.cyrorio.liketoknowit.feed.following

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.utilities.ExactSimilarHelper
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.WishCollectionFragment
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.ProductViewHolder
import com.cyrorio.liketoknowit.wishcollection.wish.SimilarProductsCountViewHolder
import common.Sales
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FollowingProductsAdapter : AbstractRecyclerViewAdapter<AbstractViewHolder<LtkWithProduct>>(), KoinComponent {

    /**
     * The ordinals of these values are the view type ids: RELATED_PRODUCT is the trailing
     * similar-count row and NON_RELATED_PRODUCT is every product row.
     */
    private enum class ProductTypes {
        RELATED_PRODUCT,
        NON_RELATED_PRODUCT
    }

    /**
     * setDelegates fills this from the lifecycle owner. update and every wish lookup launch into
     * it, so it must be set before either runs.
     */
    internal lateinit var lifeCycleScope: LifecycleCoroutineScope

    //injected
    private val exactSimilarHelper: ExactSimilarHelper by inject()
    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    /**
     * Reading returns the backing list itself, so it reflects later updates. Assigning runs update
     * instead of replacing the list directly.
     */
    internal var products: List<LtkWithProduct>
        get() {
            return _products
        }
        set(products) {
            update(products)
        }
    private val _products: MutableList<LtkWithProduct> = mutableListOf()

    /**
     * Maps a product id to the holder most recently bound to that product. Entries are only added
     * or overwritten, never removed.
     */
    private val _viewHolders = mutableMapOf<String, ProductViewHolder>()
    internal val viewHolders: Map<String, ProductViewHolder>
        get() {
            return _viewHolders
        }

    /**
     * The count of similar products from the last update. Any value above zero adds the trailing
     * row at position _products.size.
     */
    private var numOfSimilarProducts = 0
    private lateinit var wishForProductDelegate: WishForProductDelegate
    private lateinit var carouselDelegate: ShowProductCarouselDelegate
    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    private var firstRelatedSale: Sales? = null
    private var similarProductImageUrl: String = ""
    private var currentPublisher: LtkWithPublisher? = null

    /**
     * When true, update skips the similar-products helper, keeps SIMILAR products in the list and
     * shows no trailing row.
     */
    internal var noExactSimilar: Boolean = false

    /**
     * Passed negated to the bind of each product row.
     */
    internal var showInfluencer: Boolean = false

    /**
     * For example, 5 products and 3 similar ones give 6 items, the last being the similar-count
     * row. With no similar ones the count stays 5.
     */
    override fun getItemCount(): Int {
        val count = _products.size
        return if (numOfSimilarProducts > 0) {
            count + 1
        } else {
            count
        }
    }

    /**
     * Only the position just past the last product is the similar-count row, and that position
     * exists only while numOfSimilarProducts is above zero.
     */
    override fun getItemViewType(position: Int): Int {
        return if (numOfSimilarProducts > 0 && position == _products.size) {
            ProductTypes.RELATED_PRODUCT.ordinal
        } else {
            ProductTypes.NON_RELATED_PRODUCT.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<LtkWithProduct> {
        val holder: AbstractViewHolder<LtkWithProduct> = when (viewType) {

            ProductTypes.RELATED_PRODUCT.ordinal -> {
                SimilarProductsCountViewHolder.create(parent)
            }
            ProductTypes.NON_RELATED_PRODUCT.ordinal -> ProductViewHolder.Creator(
                heightRes = R.dimen.grid_view_height,
                marginRes = R.dimen.activity_small_8dp_horizontal_margin
            ).create(LayoutInflater.from(parent.context), parent)
            else -> {
                // Any view type other than the two ordinals above fails here.
                throw IllegalAccessException("ViewType not set in ${javaClass.simpleName}")
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<LtkWithProduct>, position: Int) {
        when (holder.itemViewType) {
            ProductTypes.RELATED_PRODUCT.ordinal -> {
                (holder as SimilarProductsCountViewHolder).bind(similarProductImageUrl, numOfSimilarProducts, currentPublisher, firstRelatedSale)
            }

            ProductTypes.NON_RELATED_PRODUCT.ordinal -> {
                val nonSimilarelatedHolder = holder as ProductViewHolder
                bindNonRelatedViewHolder(nonSimilarelatedHolder)
            }
        }
    }

    private fun bindNonRelatedViewHolder(holder: ProductViewHolder) {
        // Delegates are set on every bind because holders are reused. This reads the lateinit
        // delegates, so setDelegates must have run first.
        holder.setDelegates(wishForProductDelegate, carouselDelegate, lifeCycleDelegate)
        val adapterPosition = holder.adapterPosition
        // A holder that is not placed in the adapter has position -1, and a stale position can run
        // past the list. In either case nothing is recorded and no wishes are loaded.
        if (adapterPosition < 0 || adapterPosition > _products.size - 1) {
            return
        }
        _viewHolders[_products[adapterPosition].product.id] = holder
        val product = _products[adapterPosition].product
        getWishForProduct(product, holder, lifeCycleScope)
    }

    private fun getWishForProduct(product: Product, holder: ProductViewHolder, lifeCycleScope: CoroutineScope) {
        val getWishRequestTime = SystemClock.elapsedRealtime()
        val viewLifecycleOwner = lifeCycleDelegate.viewLifeCycleOwner
        // A product without a productDetailsId gets no wish lookup and is not bound here.
        product.productDetailsId?.let { productDetailsId ->

            this@FollowingProductsAdapter.lifeCycleScope.launch(Dispatchers.IO) {
                // LiveData must be observed, and its sources added, on the main thread
                this@FollowingProductsAdapter.lifeCycleScope.launch(Dispatchers.Main) {
                    // A null result from the view model ends the lookup without binding.
                    val wishForProduct = wishCollectionViewModel.getWishesForProductDetailsId(productDetailsId) ?: return@launch
                    // Callbacks are tied to the view lifecycle owner. Each emission rechecks the
                    // holder below, because the holder may have been reused since it was bound.
                    wishForProduct.observe(viewLifecycleOwner, Observer { wishes ->
                        // On the main thread, where update changes _products
                        this@FollowingProductsAdapter.lifeCycleScope.launch(Dispatchers.Main.immediate) {
                            val adapterPosition = holder.adapterPosition
                            if (adapterPosition < 0 || adapterPosition > _products.size - 1) {
                                return@launch
                            }
                            // The row must still show the product the wishes were requested for.
                            // A row that now shows another product is left alone.
                            if (_products[adapterPosition].product.id != product.id) {
                                return@launch
                            }
                            // Product ids are compared ignoring case. With several matches the
                            // first wish is stored on the product, and with none the product's
                            // wish is cleared.
                            val wishList = wishes.filter {
                                it.productId.equals(product.id, true)
                            }
                            product.wish = if (wishList.isEmpty()) {
                                null
                            } else {
                                wishList.first()
                            }
                            this@FollowingProductsAdapter.lifeCycleScope.launch(Dispatchers.Main) {
                                // The list may change before this posted call runs, so the
                                // bounds are checked once more before binding.
                                if (adapterPosition >= 0 && adapterPosition < _products.size) {
                                    holder.bind(
                                        _products[adapterPosition],
                                        false,
                                        !showInfluencer,
                                        WishCollectionFragment.Mode.VIEW,
                                        false,
                                        null,
                                        this@FollowingProductsAdapter.lifeCycleScope
                                    )
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun clear() {

    }

    fun setDelegates(
        wishDelegate: WishForProductDelegate,
        carouselDelegate: ShowProductCarouselDelegate,
        lifeCycleDelegate: LifeCycleDelegate
    ) {

        this.wishForProductDelegate = wishDelegate
        this.carouselDelegate = carouselDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
        // The scope comes from the owner, so coroutines launched by update and by wish observers
        // are cancelled when that owner is destroyed.
        lifeCycleScope = lifeCycleDelegate.lifeCycleOwner.lifecycleScope
    }

    internal fun update(newData: List<LtkWithProduct>) {

        // If the new list equals the old list and no similar-products row is shown, nothing is
        // recalculated and no change is dispatched. For example, old [a, b, c] and new [a, b, c]
        // returns here. Lists of length 1 or less never take this path.
        if (_products.size == newData.size && _products.size > 1) {
            if (_products == newData && numOfSimilarProducts == 0) {
                //they are equal just return as to not raise a change event
                return
            }
        }
        //update similar products
        updateSimilarProductCount(newData)
        // The similar count is already updated at this point, so getItemCount includes or drops
        // the trailing row by the time the diff notifications run.
        updateChangedProducts(newData)
    }

    fun setPublisher(ltkWithPublisher: LtkWithPublisher) {
        currentPublisher = ltkWithPublisher
    }

    private fun updateSimilarProductCount(products: List<LtkWithProduct>) {
        if (noExactSimilar) {
            numOfSimilarProducts = 0
        } else {
            val similarProducts = getSimilarProducts(products.map { it.product })
            numOfSimilarProducts = similarProducts.size
            // An empty url is kept when there are no similar products.
            similarProductImageUrl = similarProducts.firstOrNull()?.imageUrl ?: ""
            setFirstSimilarSale(similarProducts)
        }
    }

    private fun setFirstSimilarSale(products: List<Product>) {
        // Cleared first so that a list with no matching sale keeps no sale from an earlier update.
        firstRelatedSale = null
        if (products.isEmpty()) {
            return
        }
        // Uses the activity from the lifecycle delegate, so setDelegates must have run before
        // update.
        val availableSales = AvailableSale.getInstance(lifeCycleDelegate.lifeCycleActivity)
        // Every product with details is checked, and each match overwrites the one before it. The
        // sale kept is therefore from the last such product whose converted sale has a chevron.
        // Only the first sale listed for the advertiser name is tried.
        products.forEach { product: Product ->
            if (product.productDetails != null) {
                val name = product.productDetails?.advertiserName ?: ""
                val sale = availableSales.get(name).firstOrNull()
                if (sale?.let { Sale.toSale(it, product.toKtor()) }?.hasProductChevron == true) {
                    firstRelatedSale = sale
                }
            }
        }
    }

    private fun getSimilarProducts(products: List<Product>): List<Product> {
        return exactSimilarHelper.getSimilarProducts(products)
    }

    private fun updateChangedProducts(ltkWithProducts: List<LtkWithProduct>) {

        //1. calculate similars
        val exactProducts = getExactProducts(ltkWithProducts)
        val similarProducts = if (noExactSimilar) {
            emptyList()
        } else {
            getSimilarProducts(ltkWithProducts.map {
                it.product
            })
        }
        //need products + publisher
        val filteredSimilarLtkWithProdutcs = mutableListOf<LtkWithProduct>()
        // Each similar product is mapped back to the first entry whose product id satisfies eq,
        // which keeps its publisher data. A similar product with no such entry is dropped.
        similarProducts.forEach { product: Product ->
            ltkWithProducts.firstOrNull {
                product.id.eq(it.product.id)
            }?.let { filteredSimilarLtkWithProdutcs.add(it) }
        }
        // The diff must be computed before _products is replaced, because ExactSimilarDiffCallback
        // receives _products itself as the old list.
        val result = DiffUtil.calculateDiff(
            ExactSimilarDiffCallback(
                _products,
                exactProducts,
                filteredSimilarLtkWithProdutcs
            )
        )
        // The adapter now holds only the exact products. The similar ones appear only through the
        // count on the trailing row.
        _products.clear()
        _products.addAll(exactProducts)
        // The adapter is notified on the main thread, at once when update runs there, so no
        // layout pass sees the new _products before their change is dispatched.
        lifeCycleScope.launch(Dispatchers.Main.immediate) {
            result.dispatchUpdatesTo(diffCallback)
        }
    }

    private fun getExactProducts(ltkWithProducts: List<LtkWithProduct>): List<LtkWithProduct> {

        if (noExactSimilar) {
            return ltkWithProducts
        }

        // Working on a copy lets entries be removed while the original list is iterated. A null
        // matching counts as OPT_OUT and is kept. A string that is not an ExactSimilar name makes
        // valueOf throw IllegalArgumentException, which aborts the update.
        val products = ltkWithProducts.toMutableList()
        ltkWithProducts.forEach { ltkWithProduct: LtkWithProduct ->
            val matching = ltkWithProduct.product.matching?.let {
                ExactSimilar.valueOf(it)
            } ?: ExactSimilar.OPT_OUT

            if (matching == ExactSimilar.SIMILAR) {
                products.remove(ltkWithProduct)
            }
        }
        return products
    }

    /**
     * Forwards DiffUtil results to the adapter's notify methods.
     */
    private val diffCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {

            // An insert at the top triggers a full notifyDataSetChanged instead of a range insert.
            // Inserts at other positions get range notifications.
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
    }
}
