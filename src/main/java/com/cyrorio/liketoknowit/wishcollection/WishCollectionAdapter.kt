/*
 * Feeds a RecyclerView with a user's wishes, either for one wish collection when wishCollectionId
 * is non-empty or for favorites when it is empty. Rows are laid out as the wishes first, then,
 * once the repository reports no further page and influencers are set, one header row and the
 * influencer rows, plus a trailing spinner row while loading, or a single empty-state row when no
 * wishes exist. New wishes enter through update, which pairs each wish with an LTK holding its
 * product, fetches missing product details in one batch, sorts favorites and hands the merged list
 * to processDiff. processDiff swaps the backing list at once and later dispatches the DiffUtil
 * result and a selection reset on the main dispatcher of the delegate's lifecycle scope. Selection
 * state lives in a map keyed by product id, which clearWishes empties together with the list.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.utilities.AndroidUtilities.dp
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.ProductViewHolder
import com.cyrorio.liketoknowit.wishcollection.wish.WishListDiffCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * setSelectedMap and showNoWishes cast the lifecycle delegate to LtksFragment without a check, so
 * they require the host to be one.
 */
class WishCollectionAdapter(
    private val _lifeCycleDelegate: LifeCycleDelegate,
    private val _likeLtkDelegate: LikeLtkDelegate,
    private val _followPublisherDelegate: FollowPublisherDelegate,
    private val _wishForProductDelegate: WishForProductDelegate,
    private val _carouselDelegate: ShowProductCarouselDelegate,
    private val _WishCollectionRepository: WishCollectionRepository,
    context: Context?,
    requestManager: RequestManager,
    stopLoadingDelegate: StopLoadingDelegate
) : LtksAdapter(
    _likeLtkDelegate,
    _followPublisherDelegate,
    _lifeCycleDelegate,
    context,
    requestManager,
    stopLoadingDelegate
), WishCollectionDelegate {
    /**
     * EDIT hides the influencer block and types every row as a wish; VIEW shows the block after
     * the last page.
     */
    internal var mode = WishCollectionFragment.Mode.VIEW
    private var isGettingProducts: Boolean = false
    /**
     * Only decides which empty-state holder is built when a collection is shown.
     */
    var isViewingSharedCollection: Boolean = false

    /**
     * Backing list for the wish rows; for positions below its size the row index equals the list
     * index.
     */
    private val _wishList: MutableList<LtkWithProduct> = mutableListOf()
    /**
     * Empty means favorites are shown; any other value names the collection whose next page the
     * repository is asked about.
     */
    internal var wishCollectionId: String = ""
    private val _influencers = mutableListOf<InfluencerViewHolder.Item>()

    private fun isViewingWishCollection(): Boolean {
        return wishCollectionId.isNotEmpty()
    }

    private fun isViewingFavorites(): Boolean {
        return !isViewingWishCollection()
    }

    /**
     * Selection flag per product id; a missing key binds as not selected.
     */
    private val _isSelectedMap = mutableMapOf<String, Boolean>()
    fun getInfluencers() = _influencers

    val wishList: List<LtkWithProduct>
        get() = _wishList

    /**
     * Linear search comparing product ids with eq; returns null when no wish matches.
     */
    fun getWish(productId: String): LtkWithProduct? {
        for (product in _wishList) {
            if (product.product.id.eq(productId)) {
                return product
            }
        }

        return null
    }

    /**
     * The max with 0 never changes the value, so this equals _wishList.size.
     */
    internal val recordCount: Int
        get() = max(0, _wishList.size)

    /**
     * Called from getItemCount, getItemViewType and getLoadingItemPosition, so the repository is
     * queried on every layout pass; a non-empty next page hides the influencer block.
     */
    fun isThereMoreData(): Boolean {
        return _WishCollectionRepository.nextPageWishesInWishCollection(wishCollectionId).isNotEmpty()
    }

    val isSelectedMap: MutableMap<String, Boolean>
        get() = _isSelectedMap

    /**
     * Narrows the list to the loaded wishes whose product ids are keys of value, whether flagged
     * true or false; keys with no loaded wish are dropped. E.g. wishes A, B, C with value {C=true,
     * A=false} leave C, A, which sortDesc then reorders for favorites only.
     */
    fun setSelectedMap(value: MutableMap<String, Boolean>) {
        _isSelectedMap.putAll(value)
        val items = value.entries.map { (productId, _) ->
            wishList.firstOrNull { it.product.id.eq(productId) }
        }.filterNotNull()

        val wish = items.toList()
        // clearWishes also empties the selection map, so the selections are merged again after it.
        clearWishes()
        _isSelectedMap.putAll(value)
        _wishList.addAll(wish)
        sortDesc(_wishList)

        notifyDataSetChanged()
        // After 100 ms the host's refresh indicator is turned off on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            (_lifeCycleDelegate as LtksFragment<*>).onRefreshingStateChanged(false)
        }, 100)
    }

    /**
     * Replaces the influencers, then invalidates rows starting right after the wishes with a count
     * of itemCount, read after the replacement. getItemCount never returns less than 1, so the
     * range is always posted. E.g. 10 wishes, 3 influencers, VIEW mode and no further page give
     * itemCount 14, so 14 rows from position 10 are notified.
     */
    fun updateInfluencers(influencers: List<InfluencerViewHolder.Item>) {
        _influencers.clear()
        _influencers.addAll(influencers)
        val itemPlusInfPos: Int = itemCount + _wishList.size
        val itemPlusInfPosAfterLoad: Int = _wishList.size
        if (itemPlusInfPos > itemPlusInfPosAfterLoad) {
            notifyItemRangeChanged(
                itemPlusInfPosAfterLoad,
                itemPlusInfPos - itemPlusInfPosAfterLoad
            )
        }
    }

    /**
     * additionalCount is 0 while more pages exist, otherwise the influencer count plus one header
     * row, or 0 with no influencers. E.g. 10 wishes, 3 influencers, last page reached, VIEW mode
     * on a collection: 10 + 4 = 14 rows, or 15 while loading; EDIT mode gives 10, or 11 while
     * loading.
     */
    override fun getItemCount(): Int {
        val recordCount = _wishList.size
        var additionalCount: Int =
            if (isThereMoreData()) 0 else _influencers.size // appened publishers
        val hasAppendedPublishers = additionalCount > 0
        additionalCount = if (hasAppendedPublishers) additionalCount + 1 else additionalCount

        // While loading, one trailing row is reserved for the spinner; with no wishes loaded the
        // count is 1.
        if (isLoading) return if (recordCount > 0)
            if (mode == WishCollectionFragment.Mode.EDIT)
                _wishList.size + 1
            else
                _wishList.size + additionalCount + 1//add extra for loading
        else 1
        // Favorites and EDIT mode show wishes only; an empty list still yields the single
        // empty-state row.
        return if (recordCount > 0) {
            if (mode == WishCollectionFragment.Mode.EDIT || wishCollectionId.isEmpty()) {
                _wishList.size
            } else {
                _wishList.size + additionalCount
            }
        } else 1
    }

    /**
     * Decides in order: loading slot, empty state, EDIT mode, wish range, then the influencer
     * block, where exactly _wishList.size is the header and later positions are influencers.
     */
    override fun getItemViewType(position: Int): Int {
        val recordCount = _wishList.size
        if (isLoading) {
            // On the last page with no influencers, additionalCount is 0 and the loading slot sits
            // at _wishList.size; outside EDIT mode with wishes loaded that slot becomes the
            // influencer header instead of the spinner.
            if (position == getLoadingItemPosition()) {
                if (!isThereMoreData() && mode != WishCollectionFragment.Mode.EDIT
                    && _wishList.isNotEmpty() && position == recordCount
                ) {
                    return INFLUENCER_HEADER_VIEW_TYPE
                }
                // -1 makes onCreateViewHolder build the loading holder.
                return -1
            }
        } else if (position == 0 && recordCount == 0) {
            return EMPTY_VIEW_TYPE
        }
        if (mode == WishCollectionFragment.Mode.EDIT) {
            return WISH_COLLECTION_VIEW_TYPE;
        }
        return if (position < recordCount) {
            WISH_COLLECTION_VIEW_TYPE
        } else if (isThereMoreData() || wishCollectionId.isEmpty()) {
            WISH_COLLECTION_VIEW_TYPE
        } else {
            return if (position == recordCount)
                INFLUENCER_HEADER_VIEW_TYPE
            else INFLUENCER_VIEW_TYPE
        }
    }

    /**
     * Slot after the wishes and the influencer block, using the same additionalCount rule as
     * getItemCount, or -1 when not loading. E.g. 10 wishes and 3 influencers on the last page give
     * 14.
     */
    override fun getLoadingItemPosition(): Int {
            val recordCount = _wishList.size
            var additionalCount: Int =
                if (isThereMoreData()) 0 else _influencers.size // appened publishers
            val hasAppendedPublishers = additionalCount > 0
            additionalCount = if (hasAppendedPublishers) additionalCount + 1 else additionalCount
            return if (isLoading) {
                recordCount + additionalCount
            } else -1
        }

    /**
     * EMPTY_VIEW_TYPE picks a shared-collection, own-collection or favorites empty state; any
     * unlisted type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val creator: ViewHolderCreator<*> = when (viewType) {
            -1 -> {
                LoadingViewHolder.Creator()
            }
            INFLUENCER_HEADER_VIEW_TYPE -> {
                InfluencerHeaderViewHolder.Creator()
            }
            WISH_COLLECTION_VIEW_TYPE -> {
                ProductViewHolder.Creator(2)
            }
            INFLUENCER_VIEW_TYPE -> {
                InfluencerViewHolder.Creator()
            }
            EMPTY_VIEW_TYPE -> {
                if (isViewingWishCollection()) {
                    if (isViewingSharedCollection) {
                        NoWishCollectionSharedViewHolder.Creator()
                    } else {
                        NoWishCollectionViewHolder.Creator()
                    }
                } else {
                    NoFavoritesViewHolder.Creator()
                }

            }
            else -> {
                throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
            }
        }
        val inflater = LayoutInflater.from(parent.context)
        val holder = creator.create(inflater, parent)
        // Wish holders receive their delegates once here at creation, not on each bind.
        bindDelegates(viewType, holder)
        return holder
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<*>,
        position: Int,
        payloads: List<Any>
    ) {
        // Both bind entry points funnel into bindViewHolder; payloads are passed on but not used
        // for partial binding.
        bindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        bindViewHolder(holder, position, mutableListOf())
    }

    private fun bindViewHolder(
        holder: AbstractViewHolder<*>, position: Int, payloads: List<Any?>?
    ) {
        // The type is recomputed from the position instead of read from the holder, so it must
        // match the type the holder was created for or the casts below fail.
        val viewType = getItemViewType(position)
        when (viewType) {
            WISH_COLLECTION_VIEW_TYPE -> bindWishCollectionViewHolder(holder as ProductViewHolder)
            INFLUENCER_HEADER_VIEW_TYPE -> bindInfluencerHeaderViewHolder()
            // Loading, empty and any other types fall back to the base adapter's binding.
            INFLUENCER_VIEW_TYPE -> bindInfluencerViewHolder(holder as InfluencerViewHolder)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun bindEmptyViewHolder(holder: AbstractViewHolder<*>?) {
        // Binding the empty state also hides the shared product card.
        ScreenNavigation.productCardXState.value.hideProductCard()
    }

    override fun bindLoadingViewHolder(holder: AbstractViewHolder<*>) {
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The negative top margin pulls the spinner up over the previous row; dp converts to
        // pixels for the holder's context.
        layoutParams.topMargin = dp(-18f, holder.itemView.context)
        layoutParams.bottomMargin = dp(4f, holder.itemView.context)
        holder.itemView.layoutParams = layoutParams
    }

    private fun bindInfluencerHeaderViewHolder() {
    }

    /**
     * The holder is bound only when getProducts on the wish's LTK reports back, with identical
     * arguments on success and failure, so a failed fetch still shows the wish. The selection flag
     * is read before the request and defaults to false.
     */
    private fun bindWishCollectionViewHolder(holder: ProductViewHolder) {
        val pos = holder.adapterPosition
        if (_wishList.isNotEmpty() && pos >= 0 && pos < _wishList.size) {
            val wish = _wishList[holder.bindingAdapterPosition]
            val isSelected = _isSelectedMap[wish.product.id]
            wish.ltk.getProducts(_lifeCycleDelegate.viewOrLifeCycleOwner,
                null, callback = object : GetProductsCallback {
                    override fun onSuccess() {
                        holder.bind(
                            wish,
                            true,
                            false,
                            mode,
                            isSelected ?: false,
                            this@WishCollectionAdapter,
                            _lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
                        )
                    }

                    override fun onFailure() {
                        holder.bind(
                            wish,
                            true,
                            false,
                            mode,
                            isSelected ?: false,
                            this@WishCollectionAdapter,
                            _lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
                        )
                    }
                })
        }
    }

    private fun bindInfluencerViewHolder(holder: InfluencerViewHolder) {
        val pos = holder.adapterPosition
        // Skips the wishes and the header row: with 10 wishes, position 11 maps to influencer 0.
        // Binding is skipped when the context is null.
        val infPos = holder.adapterPosition - _wishList.size - 1
        holder.setDelegates(_followPublisherDelegate)
        if (_influencers.isNotEmpty() && pos >= 0 && infPos < _influencers.size) {
            holder.bind(_influencers[infPos], context ?: return)
        }
    }

    /**
     * Positions outside the list are ignored; the flag is stored by product id, not by position.
     */
    override fun setSelected(position: Int, isSelected: Boolean) {
        val wishAtPos =
            if (position >= 0 && position < _wishList.size) _wishList[position] else null
        wishAtPos?.let { _isSelectedMap[wishAtPos.product.id ?: ""] = isSelected }
    }

    /**
     * Wish data arrives through the internal update(ltks, wishes) overload instead.
     */
    override fun update(list: List<LtkWithPublisher>?) {
        // do nothing
    }


    /**
     * Exposes the backing list itself, so changes through it bypass the diff and notifications.
     */
    override val ltksWithProduct: MutableList<LtkWithProduct>
        get() = _wishList


    private fun bindDelegates(viewType: Int, viewHolder: AbstractViewHolder<*>?) {
        when (viewType) {
            WISH_COLLECTION_VIEW_TYPE -> (viewHolder as ProductViewHolder).setDelegates(
                _wishForProductDelegate,
                _carouselDelegate,
                _lifeCycleDelegate
            )
        }
    }

    /**
     * Returns true only when both the incoming page and the current list are empty; the empty
     * update then runs through postProductDetailsUpdate into showNoWishes.
     */
    internal fun processedNoData(wishes: List<Wish>): Boolean {
        if (wishes.isEmpty() && _wishList.isEmpty()) {
            clearWishes()
            update(listOf(), listOf())
            return true
        }
        return false
    }

    /**
     * Builds one LtkWithProduct per wish whose product id isn't already listed, fetches details
     * for those lacking them, then merges; addingWish places the new wishes before the existing
     * ones instead of after.
     */
    internal fun update(
        LtksWithPublisher: List<LtkWithPublisher>,
        wishes: List<Wish>,
        addingWish: Boolean = false
    ) {

        val newWishes = mutableListOf<LtkWithProduct>()

        for (wish in wishes) {
            // The search links product and wish both ways for every candidate it checks, so
            // wish.product ends as the matched product, or null when candidates exist but none
            // matches.
            val matchingLtk: LtkWithPublisher? = LtksWithPublisher.firstOrNull { candidate ->
                val product = candidate.products?.firstOrNull { it.id.eq(wish.productId) }
                product?.wish = wish
                wish.product = product
                product != null
            }
            // Without a matching LTK, a bare LTK is built around the wish's own product, if any,
            // so the row still has a parent.
            val ltkWithPublisher = matchingLtk ?: LtkWithPublisher().apply {
                ltk = Ltk()
                val wishProduct = wish.product
                if (wishProduct != null) {
                    wishProduct.wish = wish
                    products = listOf(wishProduct)
                    ltk.productIds = listOf(wish.productId ?: "")
                }

            }
            val product = wish.product ?: Product(wish.productId ?: "")
            // Wishes whose product id is already in _wishList are skipped; the check does not look
            // at earlier entries of this batch.
            if (_wishList.firstOrNull {
                    it.product.id.eq(
                        wish.productId
                    )
                } != null) continue
            val ltkWithProduct = LtkWithProduct(
                ltkWithPublisher, product
            )
            newWishes.add(ltkWithProduct)
        }
        // Products with an empty id or without details are gathered into a single getProducts
        // request on a fresh LTK.
        val parameterList = newWishes.filter { it.product.id.isEmpty() || !it.product.hasDetails() }
        val getProdIds = parameterList.map { it.product.id }
        if (getProdIds.isNotEmpty()) {
            val ltkWithPublisher = LtkWithPublisher().apply {
                ltk = Ltk()
                ltk.productIds = getProdIds
            }
            ltkWithPublisher.getProducts(_lifeCycleDelegate.viewOrLifeCycleOwner,
                null, callback = object : GetProductsCallback {
                    // Success and failure both continue the merge; on failure the wishes go in
                    // without fetched details.
                    override fun onSuccess() {
                        isGettingProducts = false

                        postProductDetailsUpdate(newWishes, ltkWithPublisher, addingWish)
                    }

                    override fun onFailure() {
                        isGettingProducts = false
                        postProductDetailsUpdate(newWishes, ltkWithPublisher, addingWish)
                    }
                })
        } else {
            // Nothing to fetch: the new wishes go straight to the list update.
            postProductDetailsUpdate(newWishes, null, addingWish)
        }

    }

    /**
     * Copies productDetails from fetched products onto new wishes with the same id, sorts the
     * batch, then shows the empty state when both lists are empty or merges otherwise.
     */
    private fun postProductDetailsUpdate(
        newWishes: MutableList<LtkWithProduct>,
        fetchedProductWithPublisher: LtkWithPublisher?,
        addingWish: Boolean = false
    ) {

        fetchedProductWithPublisher?.products?.forEach { prod ->
            newWishes.firstOrNull { it.product.id.eq(prod.id) }?.let {
                it.product.productDetails = prod.productDetails
            }
        }

        sortDesc(newWishes)
        if (_wishList.isEmpty() && newWishes.isEmpty()) {
            clearWishes()
            showNoWishes()
        } else {
            processNewWishes(newWishes, addingWish)
        }
    }

    /**
     * Sorts favorites only; collections keep their given order. Wishes with a Wish object come
     * first, ordered by comparing second to first, which reverses Wish's natural order; those
     * without one go last, tied at 0.
     */
    private fun sortDesc(list: MutableList<LtkWithProduct>) {
        if (isViewingFavorites()) {
            list.sortWith { first, second ->
                val firstWish = first?.product?.wish
                val secondWish = second?.product?.wish
                if (secondWish == null) {
                    if (firstWish == null) {
                        0
                    } else {
                        -1
                    }
                } else {
                    if (firstWish == null) {
                        1
                    } else {
                        secondWish.compareTo(firstWish)
                    }
                }
            }
        }
    }

    /**
     * Removes by equality from a copy so processDiff can compare the old and new lists.
     */
    internal fun removeWishes(removeWishes: List<LtkWithProduct>) {
        val wishListCopy = mutableListOf<LtkWithProduct>()
        wishListCopy.addAll(_wishList)
        wishListCopy.removeAll(removeWishes)
        processDiff(wishListCopy)
    }

    private fun processNewWishes(newWishes: MutableList<LtkWithProduct>, addingWish: Boolean = false) {
        val newWishesList = mutableListOf<LtkWithProduct>()
        if (addingWish) {
            newWishesList.addAll(newWishes)
            newWishesList.addAll(_wishList)
        } else {
            newWishesList.addAll(_wishList)
            newWishesList.addAll(newWishes)
        }

        processDiff(newWishesList)
    }

    /**
     * The diff runs on the calling thread against the old contents and the backing list is
     * replaced at once; notifications, resetting every selection to false and ending the refresh
     * indicator follow later on the main dispatcher, so getItemCount already reflects the new list
     * before they run.
     */
    private fun processDiff(newWishList: List<LtkWithProduct>) {
        val diffResult = DiffUtil.calculateDiff(
            WishListDiffCallback(_wishList, newWishList)
        )
        clearWishes()
        _wishList.addAll(newWishList)
        _lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            diffResult.dispatchUpdatesTo(diffCallback)
            _wishList.forEach {
                _isSelectedMap[it.product.id] = false
            }
            (_lifeCycleDelegate as? LtksFragment<*>)?.onRefreshingStateChanged(false)
        }
    }

    private val diffCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            // An insertion at position 0 redraws everything instead of a range insert; the other
            // callbacks map one-to-one to notify calls.
            when (position) {
                0 -> notifyDataSetChanged()
                else -> notifyItemRangeInserted(position, count)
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

    /**
     * Clears list and selections together under the list's monitor; callers that must keep
     * selections merge them again afterwards, as setSelectedMap does.
     */
    internal fun clearWishes() {
        synchronized(_wishList) {
            _wishList.clear()
            _isSelectedMap.clear()
        }
    }

    override val layoutManagerType: Int get() {
        return -1
    }

    /**
     * Drops wishes with their selections and the influencers before resetting the base adapter's
     * state.
     */
    override fun clear() {
        clearWishes()
        _influencers.clear()
        super.clear()
    }

    internal fun showNoWishes() {
        // Posted to the main looper: hides the product card, clears all state, stops the refresh
        // indicator and redraws, leaving only the empty-state row.
        Handler(Looper.getMainLooper()).post {
            ScreenNavigation.productCardXState.value.hideProductCard()
            clear()
            (_lifeCycleDelegate as LtksFragment<*>).onRefreshingStateChanged(false)
            notifyDataSetChanged()
        }

    }

    /**
     * Skips the wishes and the header row: 10 wishes and idx 2 give 13.
     */
    internal fun getInfluencerPosition(idx: Int): Int {
        return _wishList.size + idx + 1
    }

    override fun updateLikes(likes: List<LtkWithPublisher>): Boolean {
        // Like updates are not applied to this adapter; it always reports false.
        return false
    }

    /**
     * View type ids of this adapter; loading rows use -1 and the empty state uses the inherited
     * EMPTY_VIEW_TYPE.
     */
    companion object {
        const val INFLUENCER_VIEW_TYPE = 6
        const val WISH_COLLECTION_VIEW_TYPE = 4
        const val INFLUENCER_HEADER_VIEW_TYPE = 5
    }
}
