/*
 * Holds the Compose state for a grid of wish-list cards and keeps that grid in step with the
 * server and with local edits. fetchAllWishCollections loads one page of lists into gridVM as
 * cards with no preview wishes. When the first page arrives, fetchWishesInWishLists fills each
 * empty card's previews, and fetchProductsForWishes then loads their products. Separately,
 * setObservers collects the repository's modification stream, and refreshCurrentList turns each
 * create, delete, update or add event into an edit of the matching card. gridVM.items is changed
 * from IO coroutines, the main thread and that collector, and the isLoading, isBeingFetched and
 * pull-refresh flags gate repeated loads.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.viewmodels

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.GridVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.pullrelease.PullRefresh
import com.cyrorio.liketoknowit.compose.pullrelease.PullRefreshVM
import com.cyrorio.liketoknowit.compose.wishcollection.majorModifier
import com.cyrorio.liketoknowit.databinding.WishCollectionsMenuLayoutBinding
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.createnewlist.CreateNewListBottomSheet
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository.Crud
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository.WishWishList
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.busevents.CreateNewWishCollectionEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate
import com.cyrorio.liketoknowit.wishcollection.deletewishcollections.DeleteWishCollectionsFragment
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Repo
import common.extensions.KotlinExtensions.nullIfBlank
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import models.Products
import models.Wish as WishKtor
import models.WishCollection as WishCollectionKtor
import models.WishLists
import models.Wishes
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber
import java.util.UUID

/**
 * Wish collections viewer state and network coordination.
 *
 * - **Lists:** Paged fetch ([fetchAllWishCollections]) appends [WishCollectionViewerItemContent] rows.
 * - **Per row:** Top wishes from the wish list repo; products merged afterwards.
 * - **Reveal signal:** [isInitialWishCollectionsRevealComplete] marks when the initial reveal has run.
 * - **Deletes:** [refreshCurrentList] applies [WishCollectionRepository.Crud.DELETE_FROM] to [gridVM]
 *   before starting async refresh jobs so the row disappears immediately.
 */
data class WishCollectionViewerVM(
    val isLoading: MutableState<Boolean> = mutableStateOf(false),
    val isBottomLoader: MutableState<Boolean> = mutableStateOf(false),
    val gridVM: GridVM = GridVM(),
    val refreshPage: MutableState<Boolean> = mutableStateOf(true),
    val owner: LifecycleOwner,
	val pullRefreshVM: PullRefreshVM = PullRefreshVM(),
	val pullRefresh: PullRefresh = PullRefresh(pullRefreshVM),
) : WishCollectionActionsDelegate, ClearDataDelegate, KoinComponent {

    /**
     * Guard for fetchAllWishCollections. While it is true, new page requests return at once. It is
     * cleared on the main thread after a page is added, by clearFetchFlags, and by
     * refreshCurrentList.
     */
    var isBeingFetched: Boolean = false
        private set
    private var isRefreshingCurrentList: Boolean = false
    /**
     * elapsedRealtime of the last accepted create-new tap, used by callCreateNewWishCollection to
     * drop taps that come within 500 ms of it.
     */
    private var createNewClicked: Long = 0L

    /**
     * Koin's inject resolves repo lazily on first use, while the get() calls below resolve their
     * dependencies while this object is being constructed.
     */
    val repo: Repo by inject()
    val wishCollectionsViewerViewModel: WishCollectionsViewerViewModel = get()
    private val wishCollectionRepository: WishCollectionRepository = get()
    private val wishListFetcher: WishListFetcher = get()

    val gridState: LazyGridState = LazyGridState()
    val scrollToTopRequested: MutableState<Boolean> = mutableStateOf(false)

    /** Set when [refreshCurrentList] changed a list card in place. */
    val isWishListModified: MutableState<Boolean> = mutableStateOf(false)

    /** True once the initial reveal has run. */
    val isInitialWishCollectionsRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The same isLoading state drives both the loader's visibility and its animation, so the
     * loader shows and plays only while a page fetch is in flight.
     */
    var refreshLoaderState: LoaderVM = LoaderVM(
        alignment = Alignment.TopCenter,
        loaderSize = 45.dp,
        isLoaderVisible = isLoading,
        isPlaying = isLoading,
    )

    /**
     * Becomes true on the first fetchAllWishCollections call. This lets an empty grid still count
     * as ready once that load has ended, whether it succeeded or failed.
     */
    private var initialRevealLoadRequested = false
    /**
     * Keeps setObservers from starting a second collector on the same lifecycle scope.
     */
    private var observersSet = false

    fun markInitialWishCollectionsRevealComplete() {
        isInitialWishCollectionsRevealComplete.value = true
    }

    /**
     * True when the grid has data or we know an initial load finished/failed — avoids stuck fade when list is empty.
     */
    fun isInitialWishCollectionsRevealContentReady(): Boolean {
        // Example: with the reveal not yet complete, an empty grid, a requested load, and
        // isLoading and isBeingFetched both false, the result is true. If the first fetch has not
        // been requested yet, the result is false.
        if (isInitialWishCollectionsRevealComplete.value) return true
        if (gridVM.items.isNotEmpty()) return true
        return initialRevealLoadRequested && !isLoading.value && !isBeingFetched
    }

    companion object {
        const val TRACKING_NAME = "/page/my-lists"
        const val trackingName = "/page/my-lists"
        const val DELETE_REQUEST_CODE = 528
        /**
         * Page size for preview wishes: both fetchWishList and fetchWishesInWishList ask for at
         * most 4 wishes per list.
         */
        const val NUMBER_OF_WISHES = 4

        /**
         * Builds the product tile for one preview wish on a list card. The tile is square at the
         * given size, and its profile is not clickable. When the wish's LTK has no publisher
         * profile id, a random UUID stands in as the id, so each tile still gets a distinct
         * profile id.
         */
        fun getProductComposableItemContent(
            index: Int,
            owner: LifecycleOwner,
            state: WishCollectionViewerItemContent,
            ltkWithProduct: MutableState<LtkWithProduct>,
            size: Dp,
        ): ProductComposableItemContent {
            return ProductComposableItemContent(
                owner = owner,
                state = mutableStateOf(
                    ProductItemVM(
                        index = index,
                        verticalColumnModifier = Modifier.majorModifier(size),
                        horizontalRowModifier = Modifier,
                        productImageSide = mutableStateOf(size),
                        inset = 0.dp,
                        profileVM = ProfileVM(
                            id = ltkWithProduct.value.ltk.publisher?.profile?.id
                                ?: UUID.randomUUID().toString(),
                            isClickable = mutableStateOf(false)
                        ),
                        productVM = ProductVM(
                            ltkWithProduct = ltkWithProduct,
                            onClick = { _, _ ->
                                if (!state.parentState.isLoading.value) {
                                    // Taps are ignored while the parent viewer is loading.
                                    // Otherwise the tap opens the whole list, not the single
                                    // product.
                                    MainBus.sBus.post(
                                        WishCollectionSelectedEvent(
                                            state.wishCollection.value.id,
                                            state.wishCollection.value.takeIf {
                                                // The collection object travels with the event only
                                                // when it has a non-blank shareHash. Otherwise the
                                                // event carries just the id and null.
                                                it.shareHash.nullIfBlank() != null
                                            }
                                        )
                                    )
                                }
                            }),
                        isWishCollection = true,
                        favoriteVM = null
                    )
                )
            )
        }

        /**
         * Product id of a deleted wish, from either a [com.cyrorio.liketoknowit.wishcollection.model.Wish]
         * or a plain String id.
         */
        internal fun deletedProductIdFromWish(wish: Any?): String? {
            // Blank ids count as absent. A blank productId or blank String returns null, so
            // applyDeleteFromPreview stops without touching any card.
            return when (wish) {
                is Wish -> wish.productId?.takeIf { it.isNotBlank() }
                is String -> wish.takeIf { it.isNotBlank() }
                else -> null
            }
        }

        /**
         * Parse a DELETE_FROM list payload: raw String id or [WishCollection].
         */
        internal fun deleteFromEventListId(wishList: Any?): String? {
            return when (wishList) {
                is String -> wishList.takeIf { it.isNotBlank() }
                is WishCollection -> wishList.id?.takeIf { it.isNotBlank() }
                else -> null
            }
        }

        /**
         * Whether a list card should apply a DELETE_FROM event: blank [eventListId] applies to every list.
         */
        internal fun shouldApplyDeleteFromToListCard(eventListId: String?, itemListId: String): Boolean {
            // Example: an event list id of null or "" matches every card. "AB12" matches a card
            // with id "ab12", because the comparison ignores case.
            val expectedId = eventListId?.takeIf { it.isNotBlank() }
            return expectedId == null || expectedId.equals(itemListId, ignoreCase = true)
        }

        /**
         * Remove delete-from preview wishes from the grid's list cards synchronously.
         *
         * @return true if at least one list card was updated.
         */
        internal fun applyDeleteFromPreview(
            wishWishList: WishWishList,
            gridItems: Iterable<Any>,
        ): Boolean {
            // Without a usable product id there is nothing to match, so it returns false and no
            // card or count changes.
            val deletedProductId = deletedProductIdFromWish(wishWishList.wish) ?: return false
            val eventListId = deleteFromEventListId(wishWishList.wishList)
            var changed = false
            gridItems.forEach { item ->
                val content = item as? WishCollectionViewerItemContent ?: return@forEach
                if (!shouldApplyDeleteFromToListCard(eventListId, content.wishCollection.value.id)) return@forEach
                // Only the first preview whose productId or product id matches is removed from
                // each card, so a product listed twice on one card loses one entry per event.
                val idx = content.topWishes.indexOfFirst { preview ->
                    preview.productId.eq(deletedProductId) || preview.product?.id.eq(deletedProductId)
                }
                if (idx >= 0) {
                    val filtered = content.topWishes.toMutableList().apply { removeAt(idx) }
                    content.topWishes = filtered.toMutableStateList()
                    // The count drops by one and never goes below zero. For example, 3 becomes 2,
                    // 0 stays 0 (0 − 1 is coerced up to 0), and a null count becomes 0.
                    content.wishCollection.value.wishesCount =
                        (content.wishCollection.value.wishesCount ?: 0).minus(1).coerceAtLeast(0)
                    // Rebuilds the card's derived content, so the tiles reflect the shortened
                    // preview list and the new count.
                    content.buildWishItemContent()
                    changed = true
                }
            }
            return changed
        }
    }

    /**
     * Opens the create-list bottom sheet with an empty Wish and Product. When the sheet calls
     * back, the soft keyboard is hidden for the activity.
     */
    override val callCreateNewList: () -> Unit = {
        RsApplication.appBase.homeActivityLet { activity ->
            CreateNewListBottomSheet
                .newInstance(Wish(), Product(), true) {
                    UIUtilities.hideSoftInputForView(activity)
                }
                .show(activity.supportFragmentManager, activity.getString(R.string.create_new_list_bottom_sheet_tag))
        }
    }

    /**
     * Defers to the delegate interface's default implementation. The options dialog's new-list
     * button calls this.
     */
    override fun createNewCollectionOrList() {
        super.createNewCollectionOrList()
    }

    fun setObservers() {
        if (observersSet) return
        observersSet = true
        // The collector lives in owner.lifecycleScope, so events stop arriving when that scope is
        // cancelled. Each emitted batch goes to refreshCurrentList on the collector's context.
        owner.lifecycleScope.launch {
            wishCollectionRepository.wishCollectionModified.collect { modified ->
                refreshCurrentList(modified)
            }
        }
    }

    /**
     * Applies one batch of repository change events. DELETE_FROM events are applied at once on the
     * calling thread, so the removed wish disappears before any network work starts. All other
     * events run in order inside a single ioScope coroutine.
     */
    internal fun refreshCurrentList(list: List<Pair<Crud, WishWishList>>?) {
        if (list == null) return

        // Any event batch ends pull-refresh and releases the fetch guard, so a later
        // fetchAllWishCollections call is not blocked.
        pullRefreshVM.isRefreshing.value = false
        isBeingFetched = false
        isRefreshingCurrentList = true

        Timber.d("wcvCompose: refreshCurrentList()")

        var gridUpdated = false
        list
            .filter { it.first == Crud.DELETE_FROM }
            .forEach { event ->
                if (applyDeleteFromPreview(event.second, gridVM.items)) {
                    gridUpdated = true
                }
            }

        // The DELETE_FROM case inside the loop is there only because the when must cover every
        // Crud value. Those events are already filtered out here.
        val backgroundWork = list.filter { it.first != Crud.DELETE_FROM }
        if (backgroundWork.isNotEmpty()) {
            common.CoroutineScope.ioScope.launch {
                for (pair in backgroundWork) {
                    val event = pair.first
                    val item = pair.second
                    when (event) {
                        Crud.DELETE_FROM -> { /* handled above */ }
                        Crud.DELETE -> { delete(item) }
                        Crud.UPDATE -> { update(item) }
                        // ADD_TO and CREATE launch child jobs of this coroutine and do not wait
                        // for them, so their grid edits can land after later events in the batch.
                        // DELETE and UPDATE finish inline. ADD_TO_OTHER does nothing.
                        Crud.ADD_TO -> { addTo(this@launch, item) }
                        Crud.ADD_TO_OTHER -> { }
                        Crud.CREATE -> { create(this@launch, item) }
                    }
                }
            }
            // When any non-DELETE_FROM event is present, the method returns here, so
            // isWishListModified is set only for batches that contain DELETE_FROM events alone.
            return
        }

        if (gridUpdated) {
            isWishListModified.value = true
        }
    }

    /**
     * Loads the new list and its wishes through getWishAndWishList. The resulting card goes first
     * in the grid, ahead of the existing cards.
     */
    internal fun create(
        scope: CoroutineScope,
        wishWishList: WishWishList
    ): Job {
        return scope.launch {
            getWishAndWishList(
                scope = this,
                wishWishList = wishWishList
            ) { wish, wishCollectionViewerItemContent ->
                wishCollectionViewerItemContent?.buildWishItemContent()
                // Builds a new list with the new card first and then refills gridVM.items from it.
                // If no card came back, the grid is refilled with its existing items unchanged.
                val items = (listOfNotNull(wishCollectionViewerItemContent) + gridVM.items)
                gridVM.items.clear()
                gridVM.items.addAll(items.toMutableStateList())
            }
        }
    }

    /**
     * Removes the card for the list in the payload. The payload may be a raw id String or a
     * WishCollection. Returns null when no id can be read, and Unit otherwise, whether or not a
     * card was found.
     */
    internal fun delete(
        wishWishList: WishWishList
    ): Unit? {
        val wishListId = getWishListId(wishList = wishWishList.wishList) ?: return null

        val index = locateInList(wishListId)
        // locateInList returns -1 when there is no match, and -1 is never in indices, so an
        // unknown list leaves the grid as it is.
        if (index in gridVM.items.indices) {
          val updatedList = gridVM.items.toMutableList().apply { removeAt(index) }
            gridVM.items.clear()
            gridVM.items.addAll(updatedList)
        }
        return Unit
    }

    /**
     * Adds a newly saved wish to the front of its list card's previews and adds one to the card's
     * count. If the list has no card in the grid, nothing changes.
     */
    internal fun addTo(
        scope: CoroutineScope,
        wishWishList: WishWishList
    ): Job {
        return scope.launch {
            getWishAndWishList(
                scope = this,
                wishWishList = wishWishList
            ) { wish, wishCollectionViewerItemContent ->
                val wishCollection = wishCollectionViewerItemContent ?: return@getWishAndWishList
                val wishFetched = wish ?: return@getWishAndWishList
                // The lookup and the edit are locked together on gridVM.items, so the index cannot
                // go stale between finding the card and changing it within this block.
                synchronized(gridVM.items) {
					val index = locateInList(wishCollection.wishCollection.value.id)
					val existingWishCollection = gridVM.items.getOrNull(index) as? WishCollectionViewerItemContent
					// Skip wishes already shown on the card so no duplicate is added
                    if(existingWishCollection?.topWishes?.find { it.id.eq(wishFetched.id) } == null) {
                            // The new wish goes first, ahead of the existing previews. The preview
                            // list is not trimmed to NUMBER_OF_WISHES here.
                            val wishes = existingWishCollection?.topWishes?.let { listOf(wishFetched) + it } ?: listOf(wishFetched)
						    existingWishCollection?.let { viewerItemContentToUpdate ->
						    	viewerItemContentToUpdate.topWishes = wishes.toMutableStateList() // update
						    	// A null count becomes 1. Otherwise it goes up by one, for example
						    	// 4 becomes 5.
						    	viewerItemContentToUpdate.wishCollection.value.wishesCount = existingWishCollection.wishCollection.value.wishesCount?.plus(1) ?: 1 // increment the count
						    	viewerItemContentToUpdate.buildWishItemContent()
                            }
                    }
                }
            }
        }
    }

    /**
     * Only WishCollection payloads are applied; a bare id String has no new name or count to copy.
     * Returns Unit when a card was updated, and null when the payload is not a WishCollection or
     * no card matches.
     */
    internal fun update(wishWishList: WishWishList): Unit? {
        return (wishWishList.wishList as? WishCollection)?.let { wishCollection ->
            val index = locateInList(wishCollectionId = wishCollection.id)

            (gridVM.items.getOrNull(index) as? WishCollectionViewerItemContent)?.let { itemContent ->
                itemContent.wishCollection.value.displayName = wishCollection.displayName
                itemContent.wishCollection.value.wishesCount = wishCollection.wishesCount
                itemContent.buildWishItemContent()
                Unit
            }
        }
    }

	/**
	 * A String payload is taken as the id itself, and a WishCollection supplies its id. Any other
	 * type gives null.
	 */
	private fun getWishListId(wishList: Any?): String? {
        return (wishList as? String) ?: (wishList as? WishCollection)?.id
    }

    /**
     * Runs loadWishAndWishList in a child coroutine of the given scope and returns its Job, so
     * cancelling that scope also cancels the load.
     */
    private fun getWishAndWishList(
        scope: CoroutineScope,
        wishWishList: WishWishList,
        runWhenDone: (Wish?,WishCollectionViewerItemContent?) -> Unit
    ): Job {
        return scope.launch {
            loadWishAndWishList(
                wishWishList = wishWishList,
                runWhenDone = runWhenDone
            )
        }
    }

    internal fun fetchWishesInWishCollection(
        scope: CoroutineScope,
        wishWishList: WishWishList,
        runWhenDone: (WishCollectionViewerItemContent) -> Unit
    ): Job {
        return scope.launch {
            loadWishesInWishCollection(
                wishWishList = wishWishList,
                runWhenDone = runWhenDone
            )
        }
    }

    /**
     * Returns the index of the first card whose collection id matches, using eq. Grid items that
     * are not list cards are skipped. Returns -1 for a null id or when nothing matches.
     */
    private fun locateInList(wishCollectionId: String?): Int {
        if (wishCollectionId == null) return -1

        gridVM.items.forEachIndexed { index, wishCollectionViewerItemContentIn ->
            (wishCollectionViewerItemContentIn as? WishCollectionViewerItemContent)?.let { item ->
                if (item.wishCollection.value.id.eq(wishCollectionId)) return index
            }
        }
        return -1
    }

    private fun fetchProducts(
        productIds: List<String>?,
        runWhenDone: (List<Product>?) -> Unit
    ) {
        // A null id list calls back with null at once, without making a request.
        val productIdsNonNull = productIds ?: return runWhenDone(null)

        val ltkWithPublisher = LtkWithPublisher(
            ltk = Ltk(productIds = productIdsNonNull)
        )

        ltkWithPublisher.getProducts(
            owner = owner,
            saleBanner = null,
            callback = object : GetProductsCallback {
                override fun onSuccess() {
                    // A null product list also calls back with null. So the callback runs once on
                    // every path shown here.
                    val productsSafeProducts = ltkWithPublisher.products ?: return runWhenDone(null)

                    // The fetched products are already converted onto ltkWithPublisher. Products
                    // that are null are dropped.
                    val map: List<Product?> = productsSafeProducts
                    runWhenDone(map.filterNotNull())
                }

                override fun onFailure() {
                    runWhenDone(null)
                }
            }
        )
    }

    /**
     * Loads one wish through the Rx fetcher without forcing a refresh, and delivers the result on
     * the main thread. runWhenDone gets the wish, or null on error or when the fetcher returns no
     * stream.
     */
    internal fun fetchWish(
        scope: CoroutineScope,
        wishId: String,
        runWhenDone: (Wish?) -> Unit
    ) {
        val disposables = CompositeDisposable()

        wishListFetcher.fetchWishRx(wishId = wishId, force = false)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = {
                    runWhenDone(null)
                    disposables.clear()
                },
                onSuccess = { wishDelta ->
                    wishDelta?.wish?.takeIf { it.product == null }?.let { wishAtHand ->

                        scope.launch(Dispatchers.IO) {
                            // Runs in a separate IO coroutine on the caller's scope. runWhenDone
                            // below is called without waiting for it, so the wish may be delivered
                            // with no product yet.
                            fetchWishProduct(
                                wishCollectionsViewerVM = this@WishCollectionViewerVM,
                                wish = wishAtHand
                            )
                        }
                    }
                    runWhenDone(wishDelta.wish)
                    disposables.clear()
                }
            )?.addTo(disposables)
            ?: runWhenDone(null)

    }

    /**
     * Fetches a list and up to NUMBER_OF_WISHES of its wishes, then the products for those wishes.
     * It calls runWhenDone with a card built from all three, including when there are no wishes or
     * products.
     */
    internal fun fetchWishList(
        wishListId: String,
        runWhenDone: (WishCollectionViewerItemContent) -> Unit
    ): Job {
        return common.CoroutineScope.ioScope.launch {
            val wishListKtor = repo.wishListRepo.fetchWishList(wishListId = wishListId, useCacheFeatureFlag = true)
            val wishList = wishListKtor.data
            val wishesKtor = repo.wishListRepo.fetchWishesInWishList(
                wishListId = wishListId,
                useCacheFeatureFlag = true,
                limit = NUMBER_OF_WISHES
            )
            // An empty wish page becomes null, so productIds is null too, and fetchProducts calls
            // back with null without making a request.
            val wishes: List<Wish>? = wishesKtor.data?.wishes?.takeIf { !it.isNullOrEmpty() }?.map { Wish().fromKtor(it) }
            val productIds = wishes?.takeIf { !it.isNullOrEmpty() }?.map { it.productId }

            // Each wish gets the first product whose id matches its productId. When products is
            // null, every wish's product is set to null.
            fetchProducts(productIds = productIds)
            { products ->
                wishes?.forEach { wish ->
                    wish.product = products?.find { wish.productId.eq(it.id) }
                }
                val wishItemVM = getWishCollectionViewerItemContent(
                    wishes = wishes ?: emptyList(),
                    wishList = wishList
                )
                runWhenDone(wishItemVM)
            }
        }
    }

    /**
     * A null list response falls back to a default WishCollectionKtor, so a card is still built.
     */
    private fun getWishCollectionViewerItemContent(
        wishes: List<Wish>,
        wishList: WishCollectionKtor?
    ): WishCollectionViewerItemContent {
        return WishCollectionViewerItemContent(
            owner = owner,
            wishCollection = mutableStateOf(WishCollection().fromKtor(wishList ?: WishCollectionKtor())),
            topWishes = wishes.toMutableStateList(),
            parentState = this
        )
    }

    private suspend fun fetchWishLists(): WishLists? {
        // The page cursor comes from the repository, not from any argument. A blank stored cursor
        // becomes null, which asks for the first page.
        val nextPage = wishCollectionRepository.nextPageWishCollections.nullIfBlank()
        return repo.wishListRepo.fetchWishLists(useCacheFeatureFlag = true, cursor = nextPage).data
    }

    private fun saveNextWishLists(next: String?) {
        // When there is no next cursor, an empty string is stored, which fetchWishLists reads back
        // as a request for the first page.
        wishCollectionRepository.nextPageWishCollections = next ?: ""
    }

    private suspend fun fetchWishesInWishList(wishList: WishCollectionKtor): Wishes? {
        // A list with no id is fetched with an empty id string.
        return repo.wishListRepo.fetchWishesInWishList(
            wishListId = wishList.id ?: "",
            useCacheFeatureFlag = true,
            limit = NUMBER_OF_WISHES
        ).data
    }

    internal fun fromKtorWishes(ktorWishes: List<WishKtor>): List<Wish> {
        val wishes = ktorWishes.map { Wish().fromKtor(it) }
        return if (wishes.all { it is Wish }) wishes else emptyList()
    }

    internal suspend fun fetchAndProcessProducts(
        wishList: WishCollectionKtor,
        wishes: List<Wish>,
        productIds: List<String>,
        products: Products? = null,
    ): WishCollectionViewerItemContent {
        // Products passed in are used first, with no request. Otherwise productRepo is asked. If
        // that gives no data, the card is built with an empty preview list, and the wishes passed
        // in are dropped.
        products?.let { processProducts(it, wishes, wishList) }?.let { return it }
        repo.productRepo.fetchProducts(productIds, false).data
            ?.let { processProducts(it, wishes, wishList) }
            ?.let { return it }
        return getWishCollectionViewerItemVM(wishList, emptyList())
    }

    private fun processProducts(
        products: Products,
        wishes: List<Wish>,
        wishList: WishCollectionKtor
    ): WishCollectionViewerItemContent {
        // Each fetched product is attached to the first wish with the same productId. Wishes with
        // no matching product keep whatever product they already had.
        products.products?.forEach { productKtor ->
            wishes.find { it.productId.eq(productKtor.id) }?.let { wish ->
                wish.product = Product().fromKtor(productKtor)
                // The wish's LTK is rebuilt from the wish, and its product list is replaced with
                // just this one product.
                wish.ltkWithPublisher = wish.toLtkWithProduct().ltk
                wish.ltkWithPublisher?.products = wish.product?.let { listOf(it) }
            }
        }
        return getWishCollectionViewerItemVM(wishList, wishes)
    }

    private fun getWishCollectionViewerItemVM(
        wishList: WishCollectionKtor,
        wishes: List<Wish>
    ): WishCollectionViewerItemContent {
        return WishCollectionViewerItemContent(
            owner = owner,
            wishCollection = mutableStateOf(WishCollection().fromKtor(wishList)),
            topWishes = wishes.toMutableStateList(),
            parentState = this
        )
    }

    /**
     * Both delegate hooks are left empty for this viewer.
     */
    override fun clearData() {}
    override fun disableSharing() {}

    /**
     * Resets every loading and fetch flag at once. This is used when a page fetch throws, so
     * neither the guard nor the spinners stay stuck on.
     */
    internal fun clearFetchFlags() {
        isBeingFetched = false
        isLoading.value = false
        isRefreshingCurrentList = false
        pullRefreshVM.isRefreshing.value = false
    }

    internal fun fetchWishesInWishLists(scope: CoroutineScope, countdown: CountDownToRunWithTimeout?) {
        // Each grid item leads to exactly one countdown decrement: either inside the launched
        // fetch or in the !processed branch below. This matches the item count the countdown was
        // built with.
        gridVM.items.forEach { commonItem ->
            var processed = false
            (commonItem as? WishCollectionViewerItemContent)?.let { wishCollectionViewerItemContent ->
                if (
                    ((wishCollectionViewerItemContent.wishCollection.value.wishesCount ?: 0) > 0)
                    && wishCollectionViewerItemContent.topWishes.isEmpty()
                ) {
                    // Only cards that report wishes but have no previews are fetched. A card with
                    // a count of 0, or one that already has previews, is counted down at once.
                    processed = true
                    scope.launch(Dispatchers.IO) {
                        fetchWishesInWishList(wishList = wishCollectionViewerItemContent.wishCollection.value.toKtor())?.wishes?.let { wishesKtor ->
                            wishCollectionViewerItemContent.topWishes.clear()

                            wishCollectionViewerItemContent.topWishes.addAll(
                                wishesKtor.map { wishKtor ->
                                    Wish().fromKtor(wishKtor)
                                }
                                    .toMutableStateList()
                            )
                            // Decrements whether or not the response had wishes, so an empty or
                            // failed-null response still counts toward the total.
                            countdown?.decrement()
                        } ?: countdown?.decrement()
                    }
                }
            }
            if (!processed) {
                countdown?.decrement()
            }
        }
    }

    /**
     * Loads products and details for all preview wishes, then updates each list card.
     */
    internal fun fetchProductsForWishes() {
        // Gathers the product ids of every preview wish on every card into one flat list, without
        // removing duplicates, so all of them go out in a single request.
        val productIds = gridVM.items
            .mapNotNull { (it as? WishCollectionViewerItemContent)?.topWishes?.mapNotNull { wish -> wish.productId } }
            .flatten()

        val ltkWithPublisher = LtkWithPublisher().also { publisher ->
            publisher.ltk.apply {
                this.productIds = productIds
            }
        }

        // The same ltkWithPublisher is passed to every card in the trailing lambda, so each card
        // is filled from the products this single request loaded.
        ltkWithPublisher.ltkViewerViewModel.fetchProductsAndDetailsForLtkRx(ltkWithPublisher = ltkWithPublisher, alsoGetProductDetails = true) {

            gridVM.items.forEach { commonItem ->
                (commonItem as? WishCollectionViewerItemContent)?.let { wishCollectionViewerItem ->
                    common.CoroutineScope.ioScope.launch {
                        // Each card is handled in its own ioScope coroutine, so cards may update
                        // in any order.
                        fetchProductsForWishesItem(
                            wishCollectionsViewerVM = this@WishCollectionViewerVM,
                            wishCollectionItem = wishCollectionViewerItem,
                            ltkWithPublisher = ltkWithPublisher
                        )
                    }
                }
            }
        }
    }

    /**
     * Fetches a page of wish lists into [gridVM]; a blank [cursor] replaces the grid's content.
     */
    override fun fetchAllWishCollections(cursor: String) {
        // A second call while a page is loading is dropped, not queued.
        if (isBeingFetched) {
            Timber.d("wcvCompose: fetchAllWishCollections() already being fetched, leaving")
            return
        }
        Timber.d("wcvCompose: fetchAllWishCollections() cursor: $cursor")

        // Marks that a load was requested, which lets isInitialWishCollectionsRevealContentReady
        // report ready after an empty or failed first load.
        initialRevealLoadRequested = true

        isBeingFetched = true
        val scope = owner.lifecycleScope
        // A non-blank cursor means a later page, so the bottom loader shows instead of the top
        // refresh loader.
        isBottomLoader.value = cursor.isNotBlank()
        isLoading.value = true
        scope.launch(Dispatchers.IO) {
            try {
                // The cursor argument only decides whether to clear the grid and which loader to
                // show. The page actually fetched is the one whose cursor is stored in the
                // repository.
                val response = fetchWishLists()
                Timber.d("wcvCompose: fetchAllWishCollections() got back ${response?.wishLists?.size}")
                val nextPageToSave = response?.meta?.next
                saveNextWishLists(nextPageToSave)

                val wishListItems = response?.wishLists
                    ?.map { wc -> getWishCollectionViewerItemContent(ArrayList(), wc) }
                    ?.toMutableStateList() ?: mutableStateListOf()

                // Only a blank cursor, meaning a fresh load, replaces the grid. Later pages are
                // appended after the existing cards.
                if(cursor.nullIfBlank() == null) { // on init only
                    gridVM.items.clear()
                }
                gridVM.items.addAll(wishListItems.filterNotNull())

                // Flags are reset on the main thread before the preview pass starts, so another
                // page can be requested while previews are still loading.
                scope.launch(Dispatchers.Main) {
                    Timber.d("wcvCompose: fetchAllWishCollections() Adding wish lists")
                    isLoading.value = false
                    isBeingFetched = false
                    isRefreshingCurrentList = false
                    pullRefreshVM.isRefreshing.value = false
                    Timber.d("wcvCompose: fetchWishesInWishCollections()")
                    val countDownToRunWithTimeout =
                        CountDownToRunWithTimeout(gridVM.items.size) {
                            // Products are fetched in bulk only after a first-page load. Later
                            // pages get their previews but not this product pass.
                            if(cursor.nullIfBlank() == null) {
                                fetchProductsForWishes()
                            }
                        }
                    fetchWishesInWishLists(scope = scope, countdown = countDownToRunWithTimeout)
                }
            } catch (_: IllegalStateException) {
                // An IllegalStateException from the fetch or the grid update resets every flag, so
                // the isBeingFetched guard does not block later calls.
                clearFetchFlags()
            }
        }
    }

    override fun callCreateNewWishCollection() {
        // Debounce repeated taps within 500 ms.
        if (SystemClock.elapsedRealtime() - createNewClicked < 500L) return
        // Example: a tap at 10,000 ms is accepted, a tap at 10,300 ms is dropped, and a tap at
        // 10,600 ms is accepted. Because the field starts at 0, the first tap passes once the
        // clock reads 500 ms or more.
        createNewClicked = SystemClock.elapsedRealtime()

        // The event carries empty strings, an empty list, the tap time and true. The tap time is
        // the same value just stored for debouncing.
        val event = CreateNewWishCollectionEvent(
            "",
            "",
            emptyList(),
            createNewClicked,
            true
        )

        MainBus.sBus.post(event)
    }

    override fun openWishCollectionView(wishCollectionId: String) {
        MainBus.sBus.post(WishCollectionSelectedEvent(wishCollectionId))
    }

    override fun showOptionsMenuDialog() {
        RsApplication.appBase.homeActivityLet { homeActivity ->
            ScreenNavigation.productCardXState.value.hideProductCard()

            // The product card is hidden before the menu is built, so the menu is not drawn over
            // it.
            val binding = WishCollectionsMenuLayoutBinding.inflate(
                LayoutInflater.from(homeActivity)
            )

            binding.newCollectionText.setText(homeActivity.getString(R.string.new_wishlist))

            // With no cards there is nothing to delete, so the delete option is hidden and only
            // the new-list and cancel options remain.
            if (gridVM.items.isEmpty()) {
                binding.deleteCollectionsButton.visibility = View.GONE
            } else {
                binding.deleteCollectionsText.setText(homeActivity.getString(R.string.delete_wishlist))
            }

            val builder = AlertDialog.Builder(homeActivity)
            builder.setView(binding.root)
            builder.setCancelable(false)

            val dialog = builder.create()

            binding.newCollectionButton.setOnClickListener {
                createNewCollectionOrList()
                dialog.dismiss()
            }

            binding.deleteCollectionsButton.setOnClickListener {
                callDeleteCollections()
                dialog.dismiss()
            }

            binding.cancel.setOnClickListener {
                dialog.dismiss()
            }

            // This call comes after the builder's setCancelable(false) and replaces it, so back
            // presses and outside taps still close the dialog.
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    private fun callDeleteCollections() {
        // Whatever the delete screen changed, leaving it sets refreshPage to true, and the onBack
        // lambda returns false to showComposableFragment.
        KotlinExtensions.showComposableFragment(
            clazz = DeleteWishCollectionsFragment::class.java,
            onBack = {
                refreshPage.value = true
                false
            }
        )
    }
}
