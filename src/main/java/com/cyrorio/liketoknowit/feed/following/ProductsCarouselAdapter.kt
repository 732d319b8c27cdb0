/*
 * Shows LtkWithProduct items as product cards in a RecyclerView, optionally followed by one
 * trailing card that summarises similar products. Assigning products or calling update first
 * recomputes the similar count, preview image and sale. Then, unless noExactSimilar is set, it
 * drops SIMILAR-matched items, diffs the rest against the current list, swaps the backing list and
 * forwards the diff through diffCallback. setDelegates must run before any product card binds,
 * because binding reads its lateinit fields. Each bound card is recorded in viewHolders under its
 * product id.
 */
package com.cyrorio.liketoknowit.feed.following

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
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
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.utilities.ExactSimilarHelper
import com.cyrorio.liketoknowit.wishcollection.WishCollectionFragment
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.ProductViewHolder
import com.cyrorio.liketoknowit.wishcollection.wish.SimilarProductsCountViewHolder
import common.Sales
import common.extensions.KotlinExtensions.nullIfEmpty
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProductsCarouselAdapter :
    AbstractRecyclerViewAdapter<AbstractViewHolder<LtkWithProduct>>(),
    KoinComponent {

    /**
     * The helper is injected lazily through Koin on first use.
     */
    private val exactSimilarHelper: ExactSimilarHelper by inject()

    /**
     * The enum ordinals serve as the integer view types.
     */
    private enum class ProductTypes {
        SIMILAR_PRODUCT,
        EXACT_PRODUCT
    }

    /**
     * Holds only the rows shown as product cards. When noExactSimilar is false, SIMILAR-matched
     * items are already removed.
     */
    private val _products = mutableListOf<LtkWithProduct>()

    /**
     * Keeps the last card bound for each product id, and null ids share the empty-string key.
     */
    private val _viewHolders = mutableMapOf<String, ProductViewHolder>()

    /**
     * This and the next three fields are set only by setDelegates. Binding a product card before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var wishForProductDelegate: WishForProductDelegate

    private lateinit var carouselDelegate: ShowProductCarouselDelegate

    private lateinit var lifeCycleDelegate: LifeCycleDelegate

    private lateinit var lifeCycleScope: LifecycleCoroutineScope

    /**
     * The getter exposes the live backing list, and assigning a list runs a full update with pos
     * 0.
     */
    internal var products: List<LtkWithProduct>
        get() = _products
        set(value) {
            update(value, 0)
        }

    internal val viewHolders: Map<String, ProductViewHolder>
        get() = _viewHolders

    internal var showInfluencer: Boolean = false

    /**
     * When true, nothing is filtered out and the trailing similar card is never shown.
     */
    internal var noExactSimilar: Boolean = false

    /**
     * Any value above zero adds the trailing summary card.
     */
    private var numOfSimilarProducts: Int = 0

    private var similarProductImageUrl: String = ""

    private var currentPublisher: LtkWithPublisher? = null

    private var firstRelatedSale: Sales? = null

    /**
     * For example, 4 product rows and 2 similar products give 5 rows, with the summary card last.
     */
    override fun getItemCount(): Int {
        return if (numOfSimilarProducts > 0) _products.size + 1 else _products.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the index just past the product rows is the summary card.
        if (numOfSimilarProducts > 0 && position == _products.size) {
            return ProductTypes.SIMILAR_PRODUCT.ordinal
        }

        return ProductTypes.EXACT_PRODUCT.ordinal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<LtkWithProduct> {
        return when (viewType) {
            ProductTypes.SIMILAR_PRODUCT.ordinal -> SimilarProductsCountViewHolder.create(parent)

            ProductTypes.EXACT_PRODUCT.ordinal -> {
                ProductViewHolder.Creator(
                    R.dimen.grid_view_height,
                    R.dimen.dimen_small_8dp
                ).create(
                    LayoutInflater.from(parent.context),
                    parent
                )
            }
            else -> {
                // Any view type other than the two ordinals is rejected here.
                throw IllegalAccessException("ViewType not set in ${javaClass.simpleName}")
            }
        }
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<LtkWithProduct>,
        position: Int
    ) {
        // Holders with other view types are left unbound.
        when (holder.itemViewType) {
            ProductTypes.EXACT_PRODUCT.ordinal -> {
                bindExactViewHolder((holder as ProductViewHolder))
            }

            ProductTypes.SIMILAR_PRODUCT.ordinal -> {
                (holder as SimilarProductsCountViewHolder).bind(
                    productImageUrl = similarProductImageUrl,
                    similarProductsCount = numOfSimilarProducts,
                    pub = currentPublisher,
                    sale = firstRelatedSale
                )
            }
        }
    }

    private fun bindExactViewHolder(viewHolder: ProductViewHolder) {
        viewHolder.setDelegates(
            wishForProductDelegate,
            carouselDelegate,
            lifeCycleDelegate
        )

        // The live adapterPosition is used, and NO_POSITION (-1) fails the range check below, so
        // nothing is bound for it.
        val adapterPosition = viewHolder.adapterPosition

        if (adapterPosition in 0 until _products.size) {
            _viewHolders[_products[adapterPosition].product.id.orEmpty()] = viewHolder
            viewHolder.bind(
                item = _products[adapterPosition],
                hideCta = false,
                noInfluencer = !showInfluencer,
                mode = WishCollectionFragment.Mode.VIEW,
                isSelected = false,
                delegate = null,
                lifeCycleScope = lifeCycleScope
            )
        }
    }

    fun setDelegates(
        wishDelegate: WishForProductDelegate,
        carouselDelegate: ShowProductCarouselDelegate,
        lifeCycleDelegate: LifeCycleDelegate
    ) {
        this.wishForProductDelegate = wishDelegate
        this.carouselDelegate = carouselDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
        // The scope comes from the delegate's lifecycle owner and is handed to every product card
        // bind.
        lifeCycleScope = lifeCycleDelegate.lifeCycleOwner.lifecycleScope
    }

    internal fun update(
        newProducts: List<LtkWithProduct>,
        pos: Int = 0
    ) {
        // Nothing to do when the new list is the current one without its first item
        if (_products.size == newProducts.size + 1 &&
            _products.size > 1 &&
            _products.subList(1, _products.size) == newProducts
        ) {
            return
        }
        // The similar count is updated before the diff is dispatched, so getItemCount already
        // includes or excludes the summary card when the notifications fire.
        updateSimilarProductCount(newProducts)
        updateChangedProducts(newProducts)
        // After the diff, the row at pos is also marked changed, which is row 0 by default.
        notifyItemChanged(pos)
    }

    fun setPublisher(ltkWithPublisher: LtkWithPublisher) {
        currentPublisher = ltkWithPublisher
    }

    private fun updateSimilarProductCount(ltkWithProducts: List<LtkWithProduct>) {
        // This skips the helper entirely, and the stored image URL and sale are left as they were.
        if (noExactSimilar) {
            numOfSimilarProducts = 0
            return
        }

        // Null products are dropped before the helper sees the list.
        val similarProducts = getSimilarProducts(ltkWithProducts.map { it.product }.filterNotNull())
        numOfSimilarProducts = similarProducts.size
        similarProductImageUrl = similarProducts.firstOrNull()?.imageUrl.orEmpty()
        setFirstSimilarSale(similarProducts)
    }

    private fun setFirstSimilarSale(similarProducts: List<Product>) {
        // Reset first, so no sale from an earlier update survives when no product has one.
        firstRelatedSale = null

        if (similarProducts.isNotEmpty()) {
            val availableSales = AvailableSale.instance
            // The loop does not stop at a match: every product with a non-empty sale list
            // overwrites the result. The value kept is therefore the first sale of the last such
            // product.
            for (product in similarProducts) {
                product.retailerId?.let { id ->
                    availableSales.get(id.orEmpty())?.nullIfEmpty()?.first()?.let {
                        firstRelatedSale = it
                    }
                }
            }
        }
    }

    private fun getSimilarProducts(products: List<Product>): List<Product> =
        exactSimilarHelper.getSimilarProducts(products)

    /**
     * An insertion at position 0 triggers a full notifyDataSetChanged. Other changes are forwarded
     * as range notifications.
     */
    private val diffCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            if (position == 0) notifyDataSetChanged()
            else notifyItemRangeInserted(position, count)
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

    private fun updateChangedProducts(ltkWithProducts: List<LtkWithProduct>) {
        val amendedProducts: List<LtkWithProduct> = getExactProducts(ltkWithProducts)

        // Similar products are mapped back to their LtkWithProduct by product id. Ids with no
        // match are dropped.
        val similarLtks = if (!noExactSimilar) {
            val similar = getSimilarProducts(ltkWithProducts.map { it.product })
            similar.mapNotNull {
                ltkWithProducts.find { wp ->
                    it.id.eq(wp.product.id)
                }
            }
        } else {
            emptyList()
        }

        // The callback receives _products itself, not a copy.
        val callback = ExactSimilarDiffCallback(
            _products,
            amendedProducts,
            similarLtks
        )
        // calculateDiff runs synchronously, so it reads the old contents before the list is
        // cleared on the next line. Clearing first would make the diff compare an empty list.
        val result = DiffUtil.calculateDiff(callback)
        _products.clear()
        _products.addAll(amendedProducts)
        // Updates are dispatched only after _products holds the new items, so any rebinds read the
        // new data.
        result.dispatchUpdatesTo(this.diffCallback)
    }

    // Drops the products whose matching is SIMILAR; unknown matching values count as OPT_OUT
    private fun getExactProducts(ltkWithProducts: List<LtkWithProduct>): List<LtkWithProduct> {
        // With noExactSimilar set, the input list is returned unfiltered.
        if (noExactSimilar) {
            return ltkWithProducts
        }
        // Items are removed from a copy, so the list being iterated is not modified during
        // forEach.
        val prods = ltkWithProducts.toMutableList()
        ltkWithProducts.forEach {
            // A matching of "similar" parses to SIMILAR and is removed. "exact" or a null matching
            // keeps the item.
            if (it.product.matching?.let { match ->
                try {
                    ExactSimilar.valueOf(match.uppercase())
                } catch (e: Exception) {
                    ExactSimilar.OPT_OUT
                }
            } == ExactSimilar.SIMILAR) {
                prods.remove(it)
            }
        }
        return prods
    }


}
