/*
 * Supplies product cards to a RecyclerView carousel and binds each product with the LTK whose
 * product ids contain it. The products live in one list that the getter copies, so a caller
 * comparing old and new lists keeps a snapshot that later clears and refills leave unchanged.
 * Content updates are sent with CHANGE_PAYLOAD so that bound cards refresh in place. When a
 * removed card sits at the current position, the carousel first scrolls to a neighbouring card and
 * the list changes 700 ms later.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.delegates.IsSharedWithMeDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * With this payload, a bind calls holder.update instead of setting delegates and doing a full
 * bind. onChanged sends it in place of DiffUtil's own payload.
 */
private const val CHANGE_PAYLOAD = "CHANGE_PAYLOAD"
/**
 * setProducts locks on this object while it swaps the list contents.
 */
private const val SYNC = "SYNC"

open class ProductCarouselAdapter(
    products: List<Product>,
    private val context: Context,
    private val wishDelegate: WishForProductDelegate,
    private val isSharedWithMeDelegate: IsSharedWithMeDelegate,
    private val availableSaleDelegate: AvailableSaleDelegate,
    private val scrollDelegate: ScrollDelegate,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val fromSearch: Boolean,
    private val algoliaObjectID: String,
    private val algoliaQueryID: String
) : AbstractRecyclerViewAdapter<RecyclerView.ViewHolder>(), SwipeAndDragHelper.ActionCompleteContract {

    /**
     * onProductRemoved compares a removal's position with this index to decide whether to scroll
     * away first.
     */
    @Volatile
    private var mCurrentPosition: Int = 0
    /**
     * setProducts and updateProducts clear and refill this list in place; they never replace it.
     */
    private val mProducts: MutableList<Product> = mutableListOf()
    /**
     * getLtk searches this list. getCarouselData reads ids from it only when it holds exactly one
     * LTK.
     */
    private val mLtks: MutableList<LtkWithPublisher> = mutableListOf()

    /** The data source (LTK or wish collection) handed to each card. */
    var dataSource: Int = 0

    /**
     * This runs after mProducts is initialised, because the property is declared above the init
     * block.
     */
    init {
        setProducts(products)
    }

    /**
     * Returns a copy on every call, getItemCount included.
     */
    private val products
        get() = mProducts.toList()

    /**
     * An index outside the list, such as -1 from a detached holder, is caught and returns null,
     * and the bind then skips the card.
     */
    private fun getProductByPosition(position: Int): Product? {
        return try {
            products[position]
        } catch (e:Exception) {
            null
        }
    }

    /**
     * Every row uses one holder type, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCardViewHolder = ProductCardViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)

    fun setCurrentPosition(position: Int) {
        mCurrentPosition = position
    }

    /**
     * Ids and like details are filled only when exactly one LTK is held, and the like fields only
     * when that LTK is liked. productCount is always set. Any exception returns a default
     * CarouselData.
     */
    fun getCarouselData(): CarouselData {
        return synchronized(this) {
            try {
                CarouselData().apply {
                    if (mLtks.size == 1) {
                        val ltk = mLtks[0]
                        ltkId = ltk.ltk?.id ?: ""
                        publisherId = ltk.publisher?.profile?.id ?: ""
                        if (ltk.isLiked) {
                            likeNetwork = ltk.like?.network ?: ""
                            likeType = ltk.like?.likeType ?: ""
                        }
                    }
                    productCount = mProducts.size
                }
            } catch (e: Exception) {
                CarouselData()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as ProductCardViewHolder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        onBindViewHolder(holder as ProductCardViewHolder, position, payloads)
    }

    /**
     * This stays empty because the payload overload does all binding.
     */
    fun onBindViewHolder(holder: ProductCardViewHolder, position: Int) {
    }

    fun onBindViewHolder(holder: ProductCardViewHolder, position: Int, payloads: List<Any>) {
        // Uses the holder's adapterPosition, not the position argument.
        val product = getProductByPosition(holder.adapterPosition)
        if (product != null) {
            // Only the first payload is checked. An empty list, as on a fresh bind, takes the full
            // path.
            if (payloads.firstOrNull() == CHANGE_PAYLOAD) {
                holder.update(product)
            } else {
                val ltk = getLtk(product.id)
                holder.setDelegates(wishDelegate, isSharedWithMeDelegate, availableSaleDelegate, lifeCycleDelegate, dataSource)
                // A product with no matching LTK is bound with an empty LtkWithPublisher.
                holder.bind(LtkWithProduct(ltk ?: LtkWithPublisher(), product), context)
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = products.size

    private fun setProducts(products: List<Product>) {
        synchronized(SYNC) {
            mProducts.clear()
            mProducts.addAll(products)
        }
    }

    /**
     * A null list only clears the LTKs. Nothing is notified, so bound cards keep their LTK until
     * they are rebound.
     */
    fun setLtks(ltks: List<LtkWithPublisher>?) {
        mLtks.clear()
        if (ltks != null) {
            mLtks.addAll(ltks)
        }
    }

    fun updateProducts(products: List<Product>?) {
        // A list of another size, or a null one, which empties the products, redraws every card.
        val oldCount = mProducts.size
        mProducts.clear()
        if (products != null) {
            mProducts.addAll(products)
        }
        // If 5 cards are replaced by 5 others, the adapter notifies positions 0 to 4 with
        // CHANGE_PAYLOAD. If 5 cards become 4, everything is redrawn.
        if (mProducts.size == oldCount) {
            notifyItemRangeChanged(0, oldCount, CHANGE_PAYLOAD)
        } else {
            notifyDataSetChanged()
        }
    }

    fun removeProduct(product: Product) {
        // indexOf matches by equals and takes the first match. A product that is not in the list
        // is ignored.
        val productIndex = mProducts.indexOf(product)
        if (productIndex != -1) {
            val oldProducts = products
            // the adapter's list keeps the product until onProductRemoved notifies its removal
            val newProducts = oldProducts.toMutableList().apply { removeAt(productIndex) }
            // need this to know the last-known current position in case the product we're removing is not the current one
            mCurrentPosition = productIndex
            // ensure currentItem is set with a delay before removing product from adapter
            onProductRemoved(productIndex, 1, oldProducts, newProducts)
        }
    }

    fun addProducts(newProducts: List<Product>) {
        val oldProducts = products
        val diffCallback = ProductsDiffCallback(oldProducts, newProducts)
        val diffResults = DiffUtil.calculateDiff(diffCallback)
        diffResults.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
                // Each callback swaps in the whole new list, so after the first callback the
                // adapter already holds newProducts.
                setProducts(newProducts)
            }

            override fun onRemoved(position: Int, count: Int) {
                // A diff that is only this removal scrolls away from the card first; any other is
                // told at once, as the diff's other updates are: the position of each counts the
                // ones told before it.
                if (newProducts == oldProducts.filterIndexed { i, _ -> i < position || i >= position + count }) {
                    onProductRemoved(position, count, oldProducts, newProducts)
                } else {
                    notifyItemRangeRemoved(position, count)
                    setProducts(newProducts)
                }
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
                setProducts(newProducts)
            }

            // DiffUtil's payload is dropped.
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, CHANGE_PAYLOAD)
                setProducts(newProducts)
            }
        })
    }

    private fun onProductRemoved(position: Int, count: Int, oldProducts: List<Product>, newProducts: List<Product>) {
        val lastProductSeen = mCurrentPosition
        // removeProduct always reaches this branch, because it set mCurrentPosition to the removed
        // index.
        if (position == lastProductSeen) {
            // Scrolls to the next card, or to the previous one when removing the last. With 3
            // cards, removing index 2 or index 0 both scroll to 1.
            val scrollToPosition = if (position == oldProducts.size - 1) position - 1 else position + 1
            scrollDelegate.scrollTo(scrollToPosition)
            // Handler() posts to the calling thread's Looper. Until the delay ends the old list
            // stays in place, so the scroll target is still a valid index.
            Handler().postDelayed({
                notifyItemRangeRemoved(position, count)
                setProducts(newProducts)
                // Keeps the current index in range. With 3 cards, removing index 2 leaves 2 cards,
                // so 2 becomes 1. Removing index 0 keeps 0, which now holds the card that was
                // scrolled to.
                if(lastProductSeen >= newProducts.size) {
                    setCurrentPosition(newProducts.size - 1)
                } else {
                    setCurrentPosition(lastProductSeen)
                }
            }, 700)
        } else {
            notifyItemRangeRemoved(position, count)
            setProducts(newProducts)
        }
    }

    /**
     * Only posts an event. No data changes here, and the position is not sent.
     */
    override fun onViewSwipedAway(position: Int) {
        MainBus.sBus.post(RemoveProductCardCarouselEvent())
    }

    /**
     * Returns the first LTK whose productIds holds the id, ignoring case. An LTK with no ltk or no
     * productIds never matches.
     */
    private fun getLtk(productId: String): LtkWithPublisher? =
        mLtks.find { ltks ->
            ltks.ltk?.productIds?.any {
                it.equals(productId, ignoreCase = true)
            } ?: false
        }
}
