/*
 * Holds the state behind a wishlist screen: the product grid for either the favorites list (blank
 * collectionId) or one named list, the creators row, the editable title and the product counts. A
 * load starts in initfetch, which asks WishCollectionViewModel for wishes. setObservers must
 * already have run with a non-null owner so its LiveData observers can carry each response on
 * through fetchLtks, update and postProductDetailsUpdate into the grid, and then into the creators
 * section. The askedToFetch flags and timestamp gate those observers, so unrequested or stale
 * successful responses only end the loading state. Removals from selection, unwish results or
 * DELETE_FROM changes all go through removeWishesByProductIds and processDiff, which also keep the
 * displayed count in step with the grid.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.toBundleSafeCopy
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsListDetailLoader
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.WishlistContentIdEnrichment
import com.cyrorio.liketoknowit.consumerlists.api.GetListResponseDto
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.InfluencerViewHolder
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.DisplayName
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionDeletedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionLastItemRemovedEvent
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.LtksWishes
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishListDiffCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Serves as its own follow and wish delegate. Follow calls go to the injected FollowerViewModel
 * and unwish calls go to WishCollectionViewModel, whose results come back through the observers
 * bound in setObservers.
 */
class WishlistDataVM: ICachedVM, FollowPublisherDelegate, WishForProductDelegate, KoinComponent {

    /**
     * Pure helpers with no access to instance state, so each decision can be checked on its own;
     * the instance methods pass their fields in.
     */
    companion object {
        const val trackingName = "wish-list"
        val trackingInfo = TrackingInfo("/page/wish-list", "wish-list", "wish-list", "wish-list")

        /** Prefers the collection's display name, then the shared collection's, else an empty title. */
        internal fun computeEffectiveDisplayName(
            wishCollectionDisplayName: String?,
            sharedWishCollectionDisplayName: String?,
        ): String {
            // Blank counts as missing, so ("  ", "Gifts") gives "Gifts" and (null, "") gives the
            // empty string.
            return (wishCollectionDisplayName?.takeIf { it.isNotBlank() }
                ?: sharedWishCollectionDisplayName?.takeIf { it.isNotBlank() }
                ?: "")
        }

        /**
         * Decides whether initfetch asks the lists API for a title. Example: collectionId "abc",
         * no shared collection and a wishCollection with a blank name gives true. The same with a
         * shared collection named "Gifts" gives false, since that name already serves as a
         * placeholder. A blank collectionId, the favorites case, never needs the fetch.
         */
        internal fun needsListMetadataFetch(
            collectionId: String,
            wishCollection: WishCollection?,
            sharedWishCollection: WishCollection?,
        ): Boolean {
            if (collectionId.isBlank()) return false
            val hasPlaceholder = sharedWishCollection?.displayName?.isNotBlank() == true
            if (hasPlaceholder) return false
            return wishCollection?.displayName.isNullOrBlank()
        }

        /**
         * Builds a title-only collection from a lists API response. It returns null when the
         * response is for another list (ids compared ignoring case) or has a blank or null name;
         * the name is used as given. Example: ("ABC", "abc", "Gifts") gives a WishCollection with
         * id "ABC" and displayName "Gifts".
         */
        internal fun wishCollectionFromListMetadata(
            collectionId: String,
            listId: String?,
            listName: String?,
        ): WishCollection? {
            if (!listId.equals(collectionId, ignoreCase = true)) return null
            val trimmedName = listName?.takeIf { it.isNotBlank() } ?: return null
            return WishCollection(collectionId).apply {
                displayName = trimmedName
            }
        }

        /**
         * Flattens the sources in order and keeps the first entry per publisher profile id,
         * compared in lower case; entries with no profile id are dropped. Because the first one
         * wins, callers put the grid's own LTKs before extra or existing-influencer ones. Example:
         * [[A with id "X"], [B with id "x", C with no id]] gives [A].
         */
        internal fun mergeDistinctPublisherLtks(sources: List<List<LtkWithPublisher>>): List<LtkWithPublisher> {
            return sources.flatten()
                .filter { !it.publisher?.profile?.id.isNullOrBlank() }
                .distinctBy { it.publisher?.profile?.id?.lowercase() }
        }

        /**
         * Uses the catalog count when the grid is empty, or while [hasMorePages] is true and the catalog
         * knows a larger total than the grid; otherwise the grid size.
         */
        internal fun resolveDisplayedProductCount(
            gridCount: Int,
            catalogCount: Int?,
            hasMorePages: Boolean,
        ): Int {
            // Example: grid 20 and catalog 45 with more pages gives 45. The same with no more
            // pages gives 20. Grid 0 and no catalog count gives 0.
            val catalog = catalogCount ?: 0
            return when {
                gridCount <= 0 -> catalog
                hasMorePages && catalog > gridCount -> catalog
                else -> gridCount
            }
        }

        /**
         * One tile per [LtkWithProduct.product] id; the first row for each id wins and blank ids are dropped.
         */
        internal fun mergeWishesUniqueByProductId(wishes: List<LtkWithProduct>): List<LtkWithProduct> {
            // The LinkedHashMap keeps first-seen order, so callers pick which duplicate wins by
            // how they order the input. Keys are exact strings, so ids that differ only in case
            // stay separate.
            val seen = LinkedHashMap<String, LtkWithProduct>()
            for (item in wishes) {
                val id = item.product.id
                if (id.isBlank()) continue
                if (seen.containsKey(id)) continue
                seen[id] = item
            }
            return seen.values.toList()
        }

        /**
         * Product ids of the wishes in an unwish [WishListMainDelta.wishes] delta, or [fallbackProductId]
         * when the delta names none.
         */
        internal fun removedProductIdsFromUnwishDelta(
            wishes: List<Wish>?,
            fallbackProductId: String?,
        ): Set<String> {
            // Example: wishes with ids "p1", "" and "p1" give {"p1"}. Null or all-blank wishes
            // with fallback "p9" give {"p9"}. If the fallback is blank too, the set is empty,
            // which applyRemovedProductIds treats as nothing to do.
            val fromWishes = wishes.orEmpty()
                .mapNotNull { it.productId.takeIf { id -> id.isNotBlank() } }
                .toSet()
            return when {
                fromWishes.isNotEmpty() -> fromWishes
                !fallbackProductId.isNullOrBlank() -> setOf(fallbackProductId)
                else -> emptySet()
            }
        }

        /**
         * The list in a DELETE_FROM change may be a plain id or a WishCollection. Any other type,
         * or a blank id, gives null.
         */
        internal fun deleteFromEventListId(wishList: Any?): String? {
            return when (wishList) {
                is String -> wishList.takeIf { it.isNotBlank() }
                is WishCollection -> wishList.id.takeIf { it.isNotBlank() }
                else -> null
            }
        }

        /**
         * Deletes from events never apply while viewing a shared collection. An event with no list
         * id applies to whatever list is open, favorites included. An event that names a list
         * applies only when that list matches the open collectionId ignoring case, so the
         * favorites screen (blank id) ignores list-specific deletes.
         */
        internal fun shouldApplyDeleteFromEvent(
            isViewingSharedCollection: Boolean,
            openCollectionId: String,
            eventListId: String?,
        ): Boolean {
            if (isViewingSharedCollection) return false
            if (eventListId.isNullOrBlank()) return true
            if (openCollectionId.isBlank()) return false
            return eventListId.equals(openCollectionId, ignoreCase = true)
        }

        /**
         * A response counts as a next page only when it is not an added wish and the grid already
         * has rows. postProductDetailsUpdate reads this before the new rows are merged in, because
         * the merge fills the grid.
         */
        internal fun isWishlistPaginationAppend(
            addingWish: Boolean,
            hasExistingWishes: Boolean,
        ): Boolean = !addingWish && hasExistingWishes

        /**
         * True when the existing creators should be kept instead of cleared, i.e. when asked to and
         * [existingInfluencerCount] is positive.
         */
        internal fun shouldPreserveInfluencers(
            preserveExistingOnEmpty: Boolean,
            existingInfluencerCount: Int,
        ): Boolean = preserveExistingOnEmpty && existingInfluencerCount > 0
    }


    /**
     * A blank value means the favorites list. isViewingWishList and the favorites-only sort in
     * sortDesc depend on it, and it is the list id sent to the view model, the lists API and the
     * delete calls.
     */
    var collectionId: String = ""
    /**
     * Compose state, so assigning a new object redraws readers such as effectiveDisplayName.
     * In-place field writes, as in setEditedName, do not count as a state change.
     */
    var wishCollection: WishCollection? by mutableStateOf(null)
    /**
     * When this is set before initfetch, it is copied into wishCollection, and its name and count
     * are shown before any fetch returns.
     */
    var sharedWishCollection: WishCollection? by mutableStateOf(null)

    val testTag = "wishlist"
    enum class Mode {
        VIEW, EDIT, DELETE
    }
    /**
     * changeMode turns VIEW into EDIT, and turns any other mode, DELETE included, into VIEW.
     */
    var mode = mutableStateOf(Mode.VIEW)
    val TRACKING_NAME_COLLECTION = "/page/wish-list"
    val TRACKING_NAME_FAVORITE = "/page/wish-list"
    val TRACKING_NAME_EDIT = "/page/edit-list"
    val TRACKING_NAME_EDIT_NAME = "/page/list-name-editor"

    /**
     * Lazy, so the value is fixed by mode and collectionId at its first read. Later mode changes
     * do not alter the value that changeMode and setEditedName report.
     */
    val trackingName: String by lazy {
        if (mode.value == Mode.EDIT)
            TRACKING_NAME_EDIT
        else if (collectionId.isEmpty())
            TRACKING_NAME_FAVORITE
        else TRACKING_NAME_COLLECTION
    }
    var isRefreshing = false
    var refreshData = false
    val isViewingWishCollection get() = wishCollectionId.isNotEmpty()
    private val isViewingFavoerites get() = !isViewingWishCollection
    private val isViewingWishList get() = collectionId.isEmpty()
    var isViewingSharedCollection = false
    private var isThisASharedCollection = false
    /**
     * Both come from the home activity and stay null when it is not a LifecycleOwner or a Context.
     * With no owner, no observers are bound, collection deletes are neither observed nor emitted,
     * and product details are not fetched.
     */
    var owner : LifecycleOwner? = RsApplication.getAppBase().getHomeActivity() as? LifecycleOwner
    var context : Context? = RsApplication.getAppBase().getHomeActivity() as? Context

    /**
     * Its isLoaderVisible flag is cleared together with isRefresh and isLoadingMore on every path
     * that ends a load.
     */
    var loaderState = LoaderVM(loaderSize = Dp(45f))
    val gridState = LazyGridState()
    val pullRefreshProgress = mutableFloatStateOf(0f)
    val isLoadingMore = mutableStateOf(false)
    val isRefresh = mutableStateOf(false)
    /**
     * Gets a fresh random key on each refreshData, so anything keyed on it sees a new value even
     * when the list content has not changed.
     */
    val refreshKey = mutableStateOf(UUID.randomUUID().toString())
    /** True once the initial wishlist reveal has completed. */
    val isInitialWishlistRevealComplete = mutableStateOf(false)

    // DropdownMenu
    var menuClicked = mutableStateOf(false)
    var deleteClicked = mutableStateOf(false)

    // Observers
    private var askedToFetchCollection = false
    /**
     * Request flags. Each observer in setObservers acts on a response only while its flag is set,
     * and clear() resets the wish and LTK flags.
     */
    private var askedToFetchWishes = false
    private var askedToFetchLtks = false
    /**
     * Start time of the current load. Wish and LTK responses stamped earlier are treated as stale.
     * initfetch resets it, and so does a successful collection fetch.
     */
    private var timestamp = SystemClock.elapsedRealtime()

    internal val followerViewModel: FollowerViewModel by inject()
    internal val wishCollectionViewModel: WishCollectionViewModel by inject()

    /**
     * Resolved from Koin when the object is built, unlike the inject delegates, which resolve on
     * first use.
     */
    val wishCollectionsViewerViewModel: WishCollectionsViewerViewModel = get()

    private val toastFactory: ToastFactory by inject()
    private val wishCollectionRepository: WishCollectionRepository by inject()
    private val ltksRepository: LtksRepository by inject()
    /**
     * Collects every Rx subscription started here: list metadata, creator hydration, content-id
     * enrichment and LTK fetches.
     */
    private val creatorHydrationDisposables = CompositeDisposable()
    private var observersBound = false
    /**
     * clear() empties ltks inside a synchronized block on this string.
     */
    val SYNC_LOCK = "SYNC_LOCK"
    val ltks = mutableListOf<LtkWithPublisher>()

    /**
     * Grid rows in display order. Most code assigns a whole new list so Compose sees each change.
     * sortDesc is the exception: it sorts a list in place, either before the merge or right after
     * the isSelectedMap setter assigns it.
     */
    val wishList = mutableStateOf(listOf<LtkWithProduct>())
    /**
     * Creators row. Only applyInfluencers, the empty-list branches of the influencer loaders and
     * clear() replace it.
     */
    val influencers = mutableStateOf(listOf<InfluencerViewHolder.Item>())

    @Volatile
    private var callingProductCardCarousel = false
    private var isGettingProducts = false

    /**
     * Title being edited. changeMode seeds it from effectiveDisplayName on entering EDIT, and
     * setEditedName saves it.
     */
    var wishCollectionName = mutableStateOf("")


    val wishCollectionId : String get() = collectionId
    val effectiveDisplayName: String
        get() = computeEffectiveDisplayName(
            wishCollection?.displayName,
            sharedWishCollection?.displayName,
        )

    /** Last known catalog product total for this list. */
    private var catalogProductCount: Int? = null

    /** Product count to display, resolved from the grid size and the catalog count. */
    val displayedProductCount: Int
        get() = resolveDisplayedProductCount(
            gridCount = wishList.value.size,
            catalogCount = resolvedCatalogProductCount(),
            hasMorePages = wishCollectionViewModel.isThereMoreData(),
        )

    /**
     * Maps a product id to its selected flag, using the same ids as the grid rows. clearWishes
     * empties it, and so does every processDiff.
     */
    val _isSelectedMap = mutableMapOf<String, Boolean>()

    /** Selection state; assigning it keeps only the grid rows whose product ids are keys of the new map. */
    var isSelectedMap: Map<String, Boolean>
        get() = _isSelectedMap
        set(value) {
            // clearWishes below also empties this map. After the assignment the selection is empty
            // and only the filtered grid rows remain.
            _isSelectedMap.putAll(value)
            // Example: grid rows p1, p2, p3 and a new map {p3: false, p1: true} keep p3 and then
            // p1, in the map's iteration order, before sortDesc reorders favorites.
            val selected = value.mapNotNull { (key, _) ->
                wishList.value.find { it.product.id.eq(key) }
            }
            clearWishes()
            wishList.value = selected.toMutableList()
            if (wishList.value.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                sortDesc(wishList.value as MutableList<LtkWithProduct>)
            }
        }

    /**
     * Target for the updates that processDiff dispatches. Every callback is empty, so dispatching
     * only consumes the diff result.
     */
    private val diffCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {}
        override fun onRemoved(position: Int, count: Int) {}
        override fun onMoved(fromPosition: Int, toPosition: Int) {}
        override fun onChanged(position: Int, count: Int, payload: Any?) {}
    }

    /**
     * The edit page is logged through EventTrackingManager with the current title and list id. Any
     * other name goes to Eventing as a plain action.
     */
    fun logTrackingName(trackingName: String) {
        if (trackingName == TRACKING_NAME_EDIT) {
            EventTrackingManager.wishCollectionEdit(wishCollection?.displayName, collectionId)
        } else {
            Eventing.logEventAction(trackingName)
        }
    }
    fun changeMode() {
        // Entering EDIT seeds the text field from the effective title, so a shared list's name
        // shows even when wishCollection has none.
        if (mode.value == Mode.VIEW ) {
            wishCollectionName.value = effectiveDisplayName
            mode.value = Mode.EDIT
        }
        else {
            mode.value = Mode.VIEW
        }
        // trackingName is lazy, so this reports the value fixed at its first read, whatever the
        // new mode is.
        ViewTracking.setCurrentView(trackingName)
        ViewTracking.setCurrentTab(TRACKING_NAME_FAVORITE)

        logTrackingName(trackingName)
    }

    // Favorite
    fun getWish(productId: String) : LtkWithProduct? {
        // Returns the first grid row whose product id matches by eq, or null.
        return wishList.value.find { it.product.id.eq(productId) }
    }

    private fun deleteWishFromCollection(wish: Wish) {
        // Sends the delete. Then, when an owner exists, it logs success and emits a DELETE_FROM
        // change tagged with this list's id. The collector in setObservers turns that emit into
        // onDeleteFrom, which finds the row already gone when removeWishes has dropped it.
        wishCollectionViewModel.deleteWishFromCollection(collectionId, wish)
        owner?.let {
            // Adds a new observer on each call, each one bound to the owner's lifecycle.
            wishCollectionViewModel.deleteWishFromCollectionResult.observe(it) {
                if (it.isSuccessful) {
                    Timber.d("coll: deleted wish from wish collection")
                }
            }
            // Runs on the IO dispatcher so emit can suspend off the main thread. The change
            // carries the list id as a string, which deleteFromEventListId reads.
            it.lifecycleScope.launch(Dispatchers.IO) {
                wishCollectionRepository.wishCollectionModified.emit(
                    listOf(
                        Pair(
                            WishCollectionRepository.Crud.DELETE_FROM,
                            WishCollectionRepository.WishWishList(wish, wishCollectionId),
                        ),
                    ),
                )
            }
        }

    }
    /**
     * Deletes every selected row: from the collection when a named list is open, otherwise as an
     * unwish. It works on a snapshot of the selection because removeWishesByProductIds and the
     * isSelectedMap setter both clear the live map. It runs only when
     * NetworkUtilities.isOnlineOrToast() is true.
     */
    fun removeWishes() {
        if (NetworkUtilities.isOnlineOrToast()) {
            val map = isSelectedMap.toMutableMap()
            val result = mutableListOf<String>()
            map.forEach { (key, value) ->
                if (value) {
                    getWish(key)?.let { ltkWithProduct ->

                        if (isViewingWishCollection) {
                            ltkWithProduct.product.wish?.let {
                                deleteWishFromCollection(it)
                            }
                        }

                        else
                            unWishForProduct(ltkWithProduct.product)

                        // The key counts as removed even when the product has no wish to delete
                        // from the collection.
                        result.add(key)
                    }
                }
            }
            if (result.isNotEmpty()) {
                // Remove selected entries from the snapshot before list prune clears _isSelectedMap.
                result.forEach { map.remove(it) }
                removeWishesByProductIds(result.toSet())
                isSelectedMap = map
                // Example: catalog count 12 with 3 removed gives 9. With no catalog count the
                // collection's wishesCount is used instead, and the result never goes below 0.
                val updatedCount = (resolvedCatalogProductCount() ?: wishCollection?.wishesCount ?: 0)
                    .minus(result.size)
                    .coerceAtLeast(0)
                wishCollection?.wishesCount = updatedCount
                catalogProductCount = updatedCount
                // An empty snapshot means every key in it was selected and removed, so the
                // last-item event is posted for this list.
                if (map.isEmpty()) {
                    MainBus.sBus.post(WishCollectionLastItemRemovedEvent(collectionId))

                }
            }
        }
    }
    /**
     * Saves the edited title. When the text equals the current name, nothing is done. The local
     * field writes and the UPDATE emit run in a launched IO coroutine, while tracking and the
     * updateWishCollection request run at once on the calling thread. The request can therefore go
     * out before the local fields change.
     */
    fun setEditedName() {
        if (wishCollectionName.value == wishCollection?.displayName)
            return
        common.CoroutineScope.ioScope.launch {
            wishCollection?.displayName = wishCollectionName.value
            sharedWishCollection?.displayName = wishCollectionName.value
            sharedWishCollection?.name = wishCollectionName.value
            wishCollection?.name = wishCollectionName.value

            wishCollection?.let {
                wishCollectionRepository.wishCollectionModified.emit(
                    listOf(
                        Pair(
                            WishCollectionRepository.Crud.UPDATE,
                            WishCollectionRepository.WishWishList("", it),
                        ),
                    ),
                )
            }
        }
        // The editor page is reported as the current view while the save is logged; afterwards the
        // current view goes back to trackingName.
        ViewTracking.setCurrentView( TRACKING_NAME_EDIT_NAME)
        ViewTracking.setCurrentTab(TRACKING_NAME_FAVORITE)
        Eventing.logEventAction( TRACKING_NAME_EDIT_NAME)
        Eventing.logEventAction("/wish-collection/action-sheet/edit-name")

        wishCollectionViewModel.updateWishCollection(collectionId, DisplayName(wishCollectionName.value))
        ViewTracking.setCurrentView(trackingName)
        ViewTracking.setCurrentTab(TRACKING_NAME_FAVORITE)



    }

    // Refresh endlessGrid
    fun refreshData() {
        // Drops all rows, creators and request flags, then marks a refresh; it starts no fetch
        // itself.
        clear()
        isRefresh.value = true
        refreshKey.value = UUID.randomUUID().toString()
    }

    // Follow delegates
    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (result: Boolean) -> Unit
    ) {
        // The page argument is not passed on. FollowerViewModel reports the result to runWhenDone.
        followerViewModel.followPublisher(publisher, lifeCycleScope, runWhenDone = runWhenDone)
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (result: Boolean) -> Unit
    ) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope, runWhenDone)
    }

    /**
     * Prefers the owner's lifecycle scope, so follow work ends with that lifecycle. It falls back
     * to the app's main scope when there is no owner.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope {
        return owner?.lifecycleScope ?: common.CoroutineScope.mainScope
    }

    override fun wishForProduct(product: Product) {
    }

    override fun unWishForProduct(product: Product) {
        // The result is not handled here. It comes back through unWishState, which setObservers
        // collects into onUnwish.
        EventTrackingManager.unWishForProduct(product.id)
        wishCollectionViewModel.unWishForProduct(product)
    }


    // menu events
    fun deleteCollection() {
        // Does nothing without an owner. The current LiveData value is recorded before the request
        // because LiveData hands its latest value to a new observer straight away. Comparing each
        // response by identity against that value, together with the handled flag, lets only the
        // first fresh response act. On success it posts WishCollectionDeletedEvent and navigates
        // back.
        owner?.let { it ->
            val staleResult = wishCollectionViewModel.deleteWishCollectionResult.value
            var handled = false
            wishCollectionViewModel.deleteWishCollection(collectionId)
            wishCollectionViewModel.deleteWishCollectionResult.observe(it) { response ->
                if (handled || response === staleResult) return@observe
                handled = true
                if (response?.isSuccessful != true) return@observe
                Eventing.logEventAction("/wish-collection/action-sheet/delete")
                MainBus.sBus.post(WishCollectionDeletedEvent(collectionId))
                Backstack.onAppBack()
            }
        }
    }



    fun showProductCarousel(currentProduct: String?) {
        // Returns at once while an earlier call is still inside this method.
        if (callingProductCardCarousel)
            return
        callingProductCardCarousel = true


        val products = mutableListOf<Product>()
        val ltks = mutableListOf<LtkWithProduct>()
        val list = wishList.value
        // Defaults to the first row; the loop below moves it to the last row whose product id
        // equals currentProduct.
        var productToShow: Product? = list.getOrNull(0)?.product
        var currentLtk: LtkWithPublisher? = list.getOrNull(0)?.ltk

        list.forEach {
            val p = it.product
            products.add(p)
            ltks.add(it)
            // Uses plain == here, not the eq used elsewhere for ids.
            if (p.id == currentProduct) {
                // Show the ltk associated with this product
                productToShow = p
                currentLtk = it.ltk
            }
        }
        // The shown product and its LTK go on as copies, so the grid row's own product keeps its
        // wish and its LTK its products: the copy's wish is cleared and the LTK's copy holds only
        // the shown product.
        productToShow = productToShow?.let { p -> p.toBundleSafeCopy().also { it.productDetails = p.productDetails; it.productReviews = p.productReviews } }
        productToShow?.wish = null
        currentLtk = currentLtk?.let { l -> LtkWithPublisher(l.ltk, l.publisher).also { it.like = l.like } }
        currentLtk?.products = productToShow?.let { listOf(it) } ?: emptyList()
        val productsForCarousel = Products()
        productsForCarousel.products = products
        // ProductCardXVM
        if (ABTest.removeMPCFromWishlists) {
            if (context != null) {
                ShopNow.onProductClick(productsForCarousel, productToShow ?: Product(), currentProduct ?: "", ltks, null, currentLtk ?: LtkWithPublisher())
            }
        }
        else {
            val showProductCardEvent = MainBus.sBus
            val event = wishCollection?.let {
                ShowProductCardCarouselEvent(
                    productsForCarousel,
                    currentProduct ?: "",
                    ltks,
                    2,
                    ShareHash.isThisSharedWithMe(it),
                    collection = it,
                    wishes = list.mapNotNull { it.product.wish },
                    onRemoveWishFromCollection = { wish ->
                        val matching = list.filter {
                            // Matches against the rows captured when the carousel opened, then
                            // removes those rows from the current grid by id.
                            it.product.id.eq(wish.productId)
                        }
                        removeWishes(matching)
                    }
                )
        }
            showProductCardEvent.post(event)
        }

        // Reset synchronously, so the guard blocks only calls made while this method runs, not
        // while the carousel stays open.
        callingProductCardCarousel = false

    }

    fun removeWishes(removeWishes: List<LtkWithProduct>) {
        // Blank ids are dropped so they never reach removeWishesByProductIds.
        val removeIds = removeWishes.mapNotNull { it.product.id.takeIf { id -> id.isNotBlank() } }
        removeWishesByProductIds(removeIds.toSet())
    }

    /** Removes every grid row whose product id is in [productIds], including duplicate API rows. */
    internal fun removeWishesByProductIds(productIds: Set<String>) {
        // Example: grid [p1, p2, p1] with {"p1"} leaves [p2]. {"p7"} matches no row, so the method
        // returns before processDiff and the grid and counts stay as they were. The given ids
        // leave the selection map in both cases.
        if (productIds.isEmpty()) return
        productIds.forEach { _isSelectedMap.remove(it) }
        val updated = wishList.value.filterNot { item ->
            productIds.any { it.eq(item.product.id) }
        }
        if (updated.size == wishList.value.size) return
        processDiff(updated)
    }


    /**
     * Sorts only the favorites list; named lists keep the order in which rows arrive. Rows with a
     * wish come first, ordered by bWish.compareTo(aWish), which reverses Wish's own ordering. Rows
     * without a wish go last.
     */
    private fun sortDesc(list: MutableList<LtkWithProduct>) {
        if (isViewingFavoerites) {
            list.sortWith(
                Comparator { a: LtkWithProduct, b: LtkWithProduct ->
                    val aWish = a.product.wish
                    val bWish = b.product.wish
                    if (bWish == null) {
                        if (aWish == null) 0 else -1
                    } else if (aWish == null) {
                        1
                    } else bWish.compareTo(aWish)
                },
            )
        }
    }

    fun initfetch() {
        // Marks a refresh, passes the list id to the view model and restarts the stale-response
        // clock before asking for the first page.
        isRefresh.value = true
        wishCollectionViewModel.wishCollectionId = collectionId
        timestamp = SystemClock.elapsedRealtime()
        // Favorites: shows the placeholder title and fetches wishes without looking up a
        // collection.
        if (isViewingWishList) {
            setupWishListViewing()
            askedToFetchWishes = true
            wishCollectionViewModel.fetchWishes(true, true)
            return
        }
        // A seeded collection supplies the title and count straight away.
        sharedWishCollection?.let { shared ->
            wishCollection = shared.copy()
            wishCollectionName.value = shared.displayName ?: ""
            seedCatalogProductCount(shared.wishesCount)
        }
        // The title lookup runs alongside the wish fetch, and the grid does not wait for it.
        if (needsListMetadataFetch(collectionId, wishCollection, sharedWishCollection)) {
            fetchListMetadataForTitle()
        }
        Timber.d(
            "WishlistDataVM.initfetch: loading list products via lists API listId=%s seededTitle=%s",
            collectionId,
            wishCollection?.displayName,
        )
        // Set before the request so the result observer accepts the reply.
        askedToFetchWishes = true
        wishCollectionViewModel.fetchWishes(true, true)
    }

    private fun fetchListMetadataForTitle() {
        if (!needsListMetadataFetch(collectionId, wishCollection, sharedWishCollection)) return
        // Runs on IO and delivers on the main thread, so the state writes below happen on main.
        // Success replaces wishCollection with a title-only collection when the ids match. An
        // error falls back to fetchWishCollection, whose result reaches the collectionResult
        // observer.
        ConsumerListsRepository().getList(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { response: GetListResponseDto ->
                    wishCollectionFromListMetadata(
                        collectionId,
                        response.list?.id,
                        response.list?.name,
                    )?.let { seeded ->
                        wishCollection = seeded
                        wishCollectionName.value = seeded.displayName ?: ""
                        Timber.d(
                            "WishlistDataVM.fetchListMetadataForTitle: listId=%s title=%s",
                            collectionId,
                            seeded.displayName,
                        )
                    }
                },
                onError = { error ->
                    Timber.w(error, "WishlistDataVM.fetchListMetadataForTitle: getList failed listId=%s", collectionId)
                    fetchWishCollection()
                },
            )
            .addTo(creatorHydrationDisposables)
    }

    fun markInitialWishlistRevealComplete() {
        isInitialWishlistRevealComplete.value = true
    }

    private fun dismissInitialWishlistLoading() {
        // Counts are synced first, so the count shown when the loader hides matches the final
        // grid.
        syncDisplayedProductCountWithGrid()
        isRefresh.value = false
        isLoadingMore.value = false
        loaderState.isLoaderVisible.value = false
        markInitialWishlistRevealComplete()
    }

    /**
     * Once every page is loaded, stores the number of rows shown in the grid as the list's product
     * count and publishes it when it differs from the catalog count.
     */
    internal fun syncDisplayedProductCountWithGrid() {
        // Nothing is synced for the favorites list, whose id is blank.
        if (collectionId.isBlank()) return
        val resolved = wishList.value.size
        val catalogCount = resolvedCatalogProductCount()
        val hasMorePages = wishCollectionViewModel.isThereMoreData()
        if (catalogCount != null && catalogCount != resolved) {
            Timber.d(
                "WishlistDataVM.syncDisplayedProductCountWithGrid: listId=%s grid=%d catalog=%d hasMore=%s",
                collectionId,
                resolved,
                catalogCount,
                hasMorePages
            )
        }
        // Example: grid 37 with no more pages and catalog 40. Both collections and
        // catalogProductCount become 37, the loader cache stores 37, and because 40 differs the
        // new count is published. An empty grid, or one with pages still to load, changes nothing.
        if (resolved > 0 && !hasMorePages) {
            wishCollection?.wishesCount = resolved
            sharedWishCollection?.wishesCount = resolved
            catalogProductCount = resolved
            ConsumerListsListDetailLoader.cacheDisplayedProductCount(collectionId, resolved)
            if (catalogCount != null && catalogCount != resolved) {
                publishDisplayedProductCountToProfile(resolved)
            }
        }
    }

    private fun seedCatalogProductCount(count: Int?) {
        // Null and negative counts are ignored, so any earlier value stays.
        if (count != null && count >= 0) {
            catalogProductCount = count
        }
    }

    private fun resolvedCatalogProductCount(): Int? {
        // The count stored here wins. Otherwise the loader's cached count for this list is used,
        // which may also be null.
        return catalogProductCount ?: ConsumerListsListDetailLoader.displayedProductCountFor(collectionId)
    }

    /**
     * Publishes the grid-derived count as a collection update through the same
     * `wishCollectionModified` path as edit-name updates.
     */
    private fun publishDisplayedProductCountToProfile(displayedCount: Int) {
        // Starts from wishCollection's copy(), or a new collection with this id when there is
        // none. It then sets the count and a name taken from wishCollection or, failing that, the
        // shared collection.
        val updated = wishCollection?.copy() ?: WishCollection(collectionId)
        updated.wishesCount = displayedCount
        updated.displayName = wishCollection?.displayName ?: sharedWishCollection?.displayName
        common.CoroutineScope.ioScope.launch {
            wishCollectionRepository.wishCollectionModified.emit(
                listOf(
                    Pair(
                        WishCollectionRepository.Crud.UPDATE,
                        WishCollectionRepository.WishWishList("", updated),
                    ),
                ),
            )
        }
    }

    /** True when the first wishlist items fetch has finished or data is already visible. */
    fun isInitialWishlistRevealContentReady(): Boolean =
        isInitialWishlistRevealComplete.value ||
            wishList.value.isNotEmpty() ||
            !isRefresh.value

    private fun setupWishListViewing() {
        // Placeholder collection for the favorites list
        context?.resources?.getString(R.string.your_favorite_products)?.let{ displayName ->
            wishCollection =
                WishCollection("", displayName, displayName, -1, "", "", "", "", "", 0L, 0L)
            isThisASharedCollection = false
        }
    }
    private fun fetchWishCollection() {
        // Cleared first, so the collectionResult observer ignores responses until the view model's
        // callback sets the flag. Without an owner no request is made and the flag stays false.
        askedToFetchCollection = false
        val owner = owner ?: return
        wishCollectionViewModel.fetchWishCollection(collectionId, scope = owner.lifecycleScope) {
            askedToFetchCollection = true
        }
    }

    fun setObservers() {
        // Binds at most once per instance.
        if (observersBound) return
        observersBound = true
        val o = owner
        if (o != null) {
            // Acts only on a fetch this class asked for, and clears the flag. A successful
            // response for this list id reseeds the collection and count, recomputes the shared
            // flags, restarts the stale clock and fetches the first page. An error before any wish
            // fetch was asked for still fetches wishes. Every other case ends the load.
            wishCollectionViewModel.collectionResult.observe(o) { response ->
                if (askedToFetchCollection) {
                    askedToFetchCollection = false
                    val fetched = response.data?.wishCollection?.takeIf { response.isSuccessful }
                    if (fetched != null) {
                        if (fetched.id.equals(collectionId, ignoreCase = true)) {
                            wishCollection = fetched.copy()
                            seedCatalogProductCount(fetched.wishesCount)
                            isThisASharedCollection()
                            isViewingSharedCollection = isThisASharedCollection
                            timestamp = SystemClock.elapsedRealtime()
                            askedToFetchWishes = true
                            fetchWishes(true)
                        } else {
                            isRefresh.value = false
                            isLoadingMore.value = false
                            loaderState.isLoaderVisible.value = false
                        }
                    } else if (response.apiError?.errorCode?.contains("duplicate") == true) {
                        // An error code containing "duplicate" shows the duplicate-name message
                        // before ending the load.
                        toastFactory.showMessage(R.string.you_already_have_a_wishlist_with_that_name)
                        isRefresh.value = false
                        isLoadingMore.value = false
                        loaderState.isLoaderVisible.value = false
                    } else if (!askedToFetchWishes) {
                        askedToFetchWishes = true
                        fetchWishes(true)
                    } else {
                        isRefresh.value = false
                        isLoadingMore.value = false
                        loaderState.isLoaderVisible.value = false

                    }
                } else {
                    isRefresh.value = false
                    isLoadingMore.value = false
                    loaderState.isLoaderVisible.value = false
                }
            }
        }
        if (o != null) {
            // A wish page is accepted only if it succeeded, was asked for, is not older than
            // timestamp and belongs to this list. A null referenceId reads as "", which matches
            // only the favorites list's blank id. Any other success just ends the load; a failure
            // first runs update with empty lists.
            wishCollectionViewModel.result.observe(o) { response ->
                when {
                    response.isSuccessful && response.data != null && askedToFetchWishes && response.data!!.timestamp >= timestamp && (response.data?.referenceId
                        ?: "").equals(collectionId, ignoreCase = true) -> {
                        val wishes = response.data?.wishes.orEmpty()
                        if (!processedNoData(wishes)) {
                            // An empty page while rows are already shown only ends the load.
                            // Otherwise LTKs are fetched for the new wishes.
                            if (wishes.isEmpty()) {
                                dismissInitialWishlistLoading()
                            } else {
                                askedToFetchLtks = true
                                fetchLtks(wishes)
                            }
                        } else {
                            isRefresh.value = false
                            isLoadingMore.value = false
                            loaderState.isLoaderVisible.value = false
                        }
                    }
                    response.isSuccessful && response.data != null -> {
                        isRefresh.value = false
                        isLoadingMore.value = false
                        loaderState.isLoaderVisible.value = false
                    }
                    else -> {
                        update(listOf(), listOf(), false)
                        isRefresh.value = false
                        isLoadingMore.value = false
                        loaderState.isLoaderVisible.value = false
                    }
                }
            }
        }
        if (o != null) {
            // postLtkResult stamps each value at post time, so the stamp is never older than
            // timestamp; askedToFetchLtks is what keeps results out after clear(). The response's
            // adding flag decides in update whether rows are prepended or appended.
            wishCollectionViewModel.ltkResult.observe(o) { response ->
                if (response.isSuccessful && response.data != null && askedToFetchLtks && response.data!!.mTimestamp >= timestamp) {

                    val ltks = response.data?.ltks.orEmpty()
                    val wishes = response.data?.wishes.orEmpty()
                    update(ltks, wishes, response.data?.mAddingWish ?: false)

                } else {
                    isRefresh.value = false
                    isLoadingMore.value = false
                    loaderState.isLoaderVisible.value = false
                }
            }
        }
        if (o != null) {
            o.lifecycleScope.launch {
                // Unwish results for any product arrive here, and onUnwish filters them.
                wishCollectionViewModel.unWishState.collect { onUnwish(it) }
            }
        }
        if (o != null) {
            o.lifecycleScope.launch {
                // Only DELETE_FROM changes are acted on. The UPDATE emits from setEditedName and
                // publishDisplayedProductCountToProfile are ignored here.
                wishCollectionRepository.wishCollectionModified.collect { changes ->
                    changes.forEach { (crud, wishWishList) ->
                        if (crud == WishCollectionRepository.Crud.DELETE_FROM) {
                            onDeleteFrom(wishWishList)
                        }
                    }
                }
            }
        }
    }


    internal fun onUnwish(listWishes: ApiResponse<WishListMainDelta>?) {
        // Failed results and shared collections are skipped. The removed ids come from the delta,
        // or else from the view model's last wished product.
        if (listWishes?.isSuccessful != true) return
        if (isViewingSharedCollection) return
        val removedProductIds = removedProductIdsFromUnwishDelta(
            listWishes.data?.wishes,
            wishCollectionViewModel.lastWishedProduct()?.id,
        )
        applyRemovedProductIds(removedProductIds)
    }

    /** Applies a delete-from-collection event to the open list. */
    internal fun onDeleteFrom(listWishes: WishCollectionRepository.WishWishList) {
        // Anything other than a Wish, or a wish with a blank product id, is ignored.
        val wish = listWishes.wish as? Wish ?: return
        val productId = wish.productId.takeIf { it.isNotBlank() } ?: return
        if (!shouldApplyDeleteFromEvent(
                isViewingSharedCollection = isViewingSharedCollection,
                openCollectionId = collectionId,
                eventListId = deleteFromEventListId(listWishes.wishList),
            )
        ) {
            return
        }
        applyRemovedProductIds(setOf(productId))
    }

    private fun applyRemovedProductIds(removedProductIds: Set<String>) {
        // An empty id set changes nothing. Once the last row is gone, showNoWishes empties the
        // screen.
        if (removedProductIds.isEmpty()) return
        removeWishesByProductIds(removedProductIds)
        if (wishList.value.isEmpty()) {
            showNoWishes()
        }
    }

    /**
     * True only when both the response and the grid are empty. The empty update then takes
     * postProductDetailsUpdate's no-wishes path, which clears the screen and ends the initial
     * load.
     */
    internal fun processedNoData(list: List<Wish>) : Boolean {
        if (list.isEmpty() && wishList.value.isEmpty()) {
            clearWishes()
            update(listOf<LtkWithPublisher>(), listOf())
            return true
        }
        return false
    }

    /**
     * Turns a page of wishes and their fetched LTKs into new grid rows, skipping products already
     * shown. Rows missing product details are fetched in one batch through a synthetic LTK that
     * holds their ids. The rows then go on to postProductDetailsUpdate, which merges them into the
     * grid.
     */
    internal fun update(ltksRx: List<LtkWithPublisher>, wishes: List<Wish>, addingWish: Boolean = false) {
        val newWishesWithoutProductDetails = mutableListOf<LtkWithProduct>()
        wishes.forEach {wish ->

            // Set the ltk and product
            val ltkWithPublisher: LtkWithPublisher = ltksRx.firstOrNull { ltkRx ->
                wish.ltkId?.takeIf { it.isNotBlank() }?.let {
                    it.eq(ltkRx.ltk.id)
                } ?: false
            } ?: {
                // Try to locate the LTK via the product id
                val ltks = ltksRx.firstNotNullOfOrNull {  ltkRx1 ->
                    val products = ltkRx1.products?.find {
                        it.id.eq(wish.productId)
                    }
                    products?.wish = wish
                    wish.product = products
                    wish.ltkWithPublisher = ltkRx1
                    if (products != null)
                        ltkRx1
                    else
                        null
                }
                ltks ?: {
                    // if we still could not find the product. Try legacy
                    val p =   wish.ltkWithPublisher
                    p?.products?.find {
                        it.id.eq(wish.productId)
                    }?.let {
                        it.wish = wish
                        wish.product = it
                    }

                    p ?: {
                        LtkWithPublisher().apply {
                            ltk = Ltk()
                            wish.product?.let {
                                it.wish = wish
                                products = listOf(it)
                                ltk.productIds = listOf(wish.productId)
                            }
                        }.also {
                            wish.ltkWithPublisher = it
                        }
                    }()
                }()
            }()
            // A wish with no resolved product still gets a row, using a Product that holds only
            // its id.
            val product = wish.product ?: Product(wish.productId)
            product.wish = wish
            // Products already in the grid are not added again, so a repeated page adds no rows.
            if (wishList.value.find { it.product.id.eq(wish.productId) } == null) {
                newWishesWithoutProductDetails.add(
                    LtkWithProduct(ltkWithPublisher, product)
                )
            }

        }

        // Rows with an empty product id, or for which hasDetails() is false, are listed by id for
        // the batch fetch.
        val needsProductDetails = newWishesWithoutProductDetails.filter { wishWithoutProductDetails ->
            wishWithoutProductDetails.product.id.isEmpty()
                    || !wishWithoutProductDetails.product.hasDetails()
        }.map {wishWithoutProductDetails -> wishWithoutProductDetails.product.id }

        if (needsProductDetails.isNotEmpty()) {
                val ltkRx = LtkWithPublisher()
                ltkRx.ltk = Ltk()
                ltkRx.ltk.productIds = needsProductDetails
            // With an owner, success and failure both continue with ltkRx, so rows still appear
            // when the details fetch fails. The early return keeps the calls below from running as
            // well.
            owner?.let { o ->
                // add product details for the wishes  which will add it to the product children
                ltkRx.getProducts(o, null, callback = object: GetProductsCallback {
                    override fun onSuccess() {
                        isGettingProducts = false
                        postProductDetailsUpdate(newWishesWithoutProductDetails, ltkRx, addingWish)
                    }

                    override fun onFailure() {
                        isGettingProducts = false
                        // update, even though we had an error
                        postProductDetailsUpdate(newWishesWithoutProductDetails, ltkRx, addingWish)
                    }
                })
                return
            }
            // Without an owner, the rows go on without fetched details.
            postProductDetailsUpdate(newWishesWithoutProductDetails, null, addingWish)

        }
        else {
            // This path passes false as the adding flag, so its rows are appended after the
            // current grid.
            postProductDetailsUpdate(newWishesWithoutProductDetails, null, false)
        }
    }

    private fun postProductDetailsUpdate(
        newWishesWithoutProductDetails: MutableList<LtkWithProduct>,
        ltkRx: LtkWithPublisher?,
        addingWish: Boolean,
    ) {
        // Copies only productDetails from the fetched products onto matching new rows; other
        // product fields stay as update resolved them.
        ltkRx?.let { myLtk ->
            myLtk.products?.forEach { product ->
                val found =
                    newWishesWithoutProductDetails.find {
                        it.product.id.eq(product.id)
                    }
                if (found != null) {
                    // Only copy the product details now
                    found.product.productDetails = product.productDetails
                }
            }
        }

        // Sorting the new rows before the merge decides which duplicate comes first; sortDesc
        // reorders only favorites.
        sortDesc(newWishesWithoutProductDetails)
        // Nothing is shown and nothing is new, so the screen is cleared, the product card hidden
        // and the initial load ended.
        if (wishList.value.isEmpty() && newWishesWithoutProductDetails.isEmpty()) {
            clearWishes()
            showNoWishes()
            dismissInitialWishlistLoading()
        } else {
            // Read before processNewWishes fills the grid.
            val isAppendingPage = isWishlistPaginationAppend(
                addingWish = addingWish,
                hasExistingWishes = wishList.value.isNotEmpty(),
            )
            processNewWishes( newWishesWithoutProductDetails, addingWish)
            // The loader is dismissed only after the creators row settles, through this callback.
            finalizeCreatorsSection(isAppendingPage) {
                dismissInitialWishlistLoading()
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // The Rx subscriptions here run on IO threads, so their state writes go through this
        // method to the main scope.
        common.CoroutineScope.mainScope.launch { action() }
    }

    private fun finalizeCreatorsSection(isAppendingPage: Boolean, onComplete: () -> Unit) {
        // Existing creators are kept for a next page or when some are already shown. Creators
        // already carried by grid rows are applied directly; hydration runs only when no row has a
        // publisher.
        val preserveExisting = isAppendingPage || influencers.value.isNotEmpty()
        val mergedLtks = mergedPublisherLtksForCreatorsSection(
            includeExistingInfluencers = preserveExisting,
        )
        if (mergedLtks.isNotEmpty()) {
            applyInfluencers(mergedLtks, onComplete, preserveExisting)
            return
        }
        refreshCreatorsForDisplayedWishes(onComplete, preserveExisting)
    }

    /**
     * Rebuilds creators from the grid's wishes. It first fills missing ltkIds through content-id
     * enrichment, then fetches LTKs for those wishes, writes the publishers back onto the grid
     * rows and merges them into the creators row. Empty results and errors fall back to
     * loadInfluencersForWishlist.
     */
    private fun refreshCreatorsForDisplayedWishes(
        onComplete: () -> Unit,
        preserveExistingOnEmpty: Boolean = false,
    ) {
        val wishes = wishList.value.mapNotNull { it.product.wish }.toMutableList()
        if (wishes.isEmpty()) {
            loadInfluencersForWishlist(onComplete, allowContentIdEnrich = true, preserveExistingOnEmpty = preserveExistingOnEmpty)
            return
        }

        // Enrichment needs a login token, at least one wish without an ltkId and a list id;
        // otherwise the wishes pass through unchanged.
        val token  = User.getCurrentUser()?.authToken?.authorization
        val contentIdEnrichment = if (
            token != null &&
            wishes.any { it.ltkId.isNullOrBlank() } &&
            collectionId.isNotBlank()
        ) {
            WishlistContentIdEnrichment.enrichWishesWithContentIds(
                collectionId,
                wishes,
                token,
            )
        } else {
            Single.just(wishes)
        }

        contentIdEnrichment
            .flatMap {
                WishlistCreatorHydration.fetchLtksForWishes(it, collectionId, ltksRepository)
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { publishers ->
                    WishlistCreatorHydration.attachLtksWithPublisherToWishes(wishes, publishers)
                    val fromWishlist = publishers.filter { !it.publisher?.profile?.id.isNullOrBlank() }
                    runOnMainThread {
                        if (publishers.isNotEmpty()) {
                            wishList.value = WishlistCreatorHydration.applyPublishersToWishList(
                                wishList.value,
                                wishes,
                                publishers,
                            )
                        }
                        val merged = mergedPublisherLtksForCreatorsSection(
                            extraLtks = fromWishlist,
                            includeExistingInfluencers = preserveExistingOnEmpty,
                        )
                        if (merged.isNotEmpty()) {
                            applyInfluencers(merged, onComplete, preserveExistingOnEmpty)
                        } else {
                            loadInfluencersForWishlist(onComplete, allowContentIdEnrich = true, preserveExistingOnEmpty = preserveExistingOnEmpty)
                        }
                    }
                },
                onError = { error ->
                    Timber.w(error, "refreshCreatorsForDisplayedWishes failed listId=%s", collectionId)
                    runOnMainThread {
                        // Called with allowContentIdEnrich at its default value, true.
                        loadInfluencersForWishlist(onComplete, preserveExistingOnEmpty = preserveExistingOnEmpty)
                    }
                },
            ).addTo(creatorHydrationDisposables)
    }

    private fun ltksWithPublisherFromWishlist(): List<LtkWithPublisher> {
        // Creators already carried by grid rows, one per profile id ignoring case.
        return wishList.value
            .map { it.ltk }
            .filter { !it.publisher?.profile?.id.isNullOrBlank() }
            .distinctBy { it.publisher?.profile?.id?.lowercase() }
    }

    private fun ltksWithPublisherFromInfluencers(): List<LtkWithPublisher> {
        return influencers.value.mapNotNull { item ->
            val publisher = item.publisher
            if (publisher.profile.id.isNullOrBlank()) return@mapNotNull null
            // Wraps each shown creator's publisher in an empty LTK so it can merge with the others
            // by profile id.
            LtkWithPublisher().apply { this.publisher = publisher }
        }
    }

    /** Merges API / wish-carried creators for the Creators chip row. */
    private fun mergedPublisherLtksForCreatorsSection(
        extraLtks: List<LtkWithPublisher> = emptyList(),
        includeExistingInfluencers: Boolean = false,
    ): List<LtkWithPublisher> {
        // The order sets precedence in mergeDistinctPublisherLtks: grid rows first, then extras,
        // then creators already shown.
        val sources = buildList {
            add(ltksWithPublisherFromWishlist())
            if (extraLtks.isNotEmpty()) add(extraLtks)
            if (includeExistingInfluencers) add(ltksWithPublisherFromInfluencers())
        }
        return mergeDistinctPublisherLtks(sources)
    }

    /** Non-blank LTK ids of the displayed wishes, preferring the wish's id over the product's. */
    private fun distinctLtkIdsForInfluencerFetch(): Array<String> {
        return wishList.value.mapNotNull { item ->
            item.product.wish?.ltkId.takeIf { !it.isNullOrBlank() }
                ?: item.product.ltkId.takeIf { !it.isNullOrBlank() }
        }.distinct().toTypedArray()
    }

    /**
     * Tries these in order: creators already known from the rows (plus shown ones when
     * preserving); a batched LTK fetch when any row has an LTK id; a single content-id enrichment
     * pass when none has; otherwise it keeps or clears the row. The call made after enrichment
     * passes allowContentIdEnrich as false, so that pass runs at most once per chain.
     */
    private fun loadInfluencersForWishlist(
        onComplete: () -> Unit = {},
        allowContentIdEnrich: Boolean = true,
        preserveExistingOnEmpty: Boolean = false,
    ) {
        val existingWishPublishers = mergedPublisherLtksForCreatorsSection(
            includeExistingInfluencers = preserveExistingOnEmpty,
        )
        if (existingWishPublishers.isNotEmpty()) {
            applyInfluencers(existingWishPublishers, onComplete, preserveExistingOnEmpty)
            return
        }
        // Only its emptiness is used here, to choose between fetching LTKs and enriching content
        // ids.
        val ltkIds = distinctLtkIdsForInfluencerFetch()
        if (ltkIds.isEmpty()) {
            if (allowContentIdEnrich) {
                enrichWishlistContentIdsThenLoadInfluencers(onComplete, preserveExistingOnEmpty)
                return
            }
            // Example: when preserving with 4 creators shown, they stay. With 0 shown, or when not
            // preserving, the row is cleared.
            if (shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                onComplete()
                return
            }
            influencers.value = emptyList()
            onComplete()
            return
        }
        // The success handler reads the grid's wishes again, so publishers are attached to the
        // rows current at that time.
        val hydrateWishes = wishList.value.mapNotNull { it.product.wish }
        WishlistCreatorHydration.fetchLtksForWishes(
            hydrateWishes,
            collectionId,
            ltksRepository,
        )
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { publishers ->
                    val wishes = wishList.value.mapNotNull { it.product.wish }
                    WishlistCreatorHydration.attachLtksWithPublisherToWishes(wishes, publishers)
                    val filtered = publishers.filter { !it.publisher?.profile?.id.isNullOrBlank() }
                    runOnMainThread {
                        if (publishers.isNotEmpty()) {
                            wishList.value = WishlistCreatorHydration.applyPublishersToWishList(
                                wishList.value,
                                wishes,
                                publishers,
                            )
                        }
                        if (filtered.isNotEmpty()) {
                            val merged = mergedPublisherLtksForCreatorsSection(
                                extraLtks = filtered,
                                includeExistingInfluencers = preserveExistingOnEmpty,
                            )
                            applyInfluencers(merged, onComplete, preserveExistingOnEmpty)
                        } else if (shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                            onComplete()
                        } else {
                            influencers.value = emptyList()
                            onComplete()
                        }
                    }
                },
                onError = { error ->
                    Timber.e(error, "loadInfluencersForWishlist fetchLtks failed")
                    runOnMainThread {
                        if (shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                            onComplete()
                        } else {
                            influencers.value = emptyList()
                            onComplete()
                        }
                    }
                },
            ).addTo(creatorHydrationDisposables)
    }

    private fun applyInfluencers(
        ltksWithPublisher: List<LtkWithPublisher>,
        onComplete: () -> Unit,
        preserveExistingOnEmpty: Boolean = false,
    ) {
        Timber.d(
            "WishlistDataVM: applyInfluencers count=%d listId=%s",
            ltksWithPublisher.size,
            collectionId,
        )
        val previousSize = influencers.value.size
        // previousSize is taken before the fetch. Example: when preserving 5 shown creators, a
        // fetch of 3 or of none keeps the 5. A fetch of 5 or 6, or any fetch when not preserving,
        // replaces them. onComplete runs in both cases.
        wishCollectionViewModel.fetchInfluencersWithStatisticsRx(ltksWithPublisher) {
            val fetched = wishCollectionViewModel.influencers
            if (
                shouldPreserveInfluencers(preserveExistingOnEmpty, previousSize) &&
                (fetched.isEmpty() || fetched.size < previousSize)
            ) {
                Timber.d(
                    "WishlistDataVM: preserving influencers section size=%d listId=%s",
                    influencers.value.size,
                    collectionId,
                )
                onComplete()
            } else {
                influencers.value = fetched.toList()
                Timber.d(
                    "WishlistDataVM: influencers section size=%d listId=%s",
                    influencers.value.size,
                    collectionId,
                )
                onComplete()
            }
        }
    }

    /**
     * Fills missing content ids on the grid's wishes, writes the resulting LTKs onto the rows,
     * then retries loadInfluencersForWishlist with enrichment turned off. There are three early
     * exits, for no wishes, no token or no list id; each clears the row unless preserving, then
     * finishes.
     */
    private fun enrichWishlistContentIdsThenLoadInfluencers(
        onComplete: () -> Unit,
        preserveExistingOnEmpty: Boolean = false,
    ) {
        val wishes = wishList.value.mapNotNull { it.product.wish }.toMutableList()
        if (wishes.isEmpty()) {
            if (!shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                influencers.value = emptyList()
            }
            onComplete()
            return
        }
        val token = User.getCurrentUser()?.authToken?.authorization
        if (token == null) {
            if (!shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                influencers.value = emptyList()
            }
            onComplete()
            return
        }
        if (collectionId.isBlank()) {
            if (!shouldPreserveInfluencers(preserveExistingOnEmpty, influencers.value.size)) {
                influencers.value = emptyList()
            }
            onComplete()
            return
        }
        val listId = collectionId
        WishlistContentIdEnrichment.enrichWishesWithContentIds(listId, wishes, token)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { enrichedWishes ->
                    WishlistCreatorHydration.attachLtksWithPublisherToWishes(
                        enrichedWishes,
                        enrichedWishes.mapNotNull { it.ltkWithPublisher },
                    )
                    runOnMainThread {
                        wishList.value = WishlistCreatorHydration.applyPublishersToWishList(
                            wishList.value,
                            enrichedWishes,
                            enrichedWishes.mapNotNull { it.ltkWithPublisher },
                        )
                        loadInfluencersForWishlist(
                            onComplete,
                            allowContentIdEnrich = false,
                            preserveExistingOnEmpty = preserveExistingOnEmpty,
                        )
                    }
                },
                onError = { error ->
                    Timber.w(error, "WishlistDataVM: content-id enrich failed listId=%s", listId)
                    runOnMainThread {
                        loadInfluencersForWishlist(
                            onComplete,
                            allowContentIdEnrich = false,
                            preserveExistingOnEmpty = preserveExistingOnEmpty,
                        )
                    }
                },
            ).addTo(creatorHydrationDisposables)
    }

    /**
     * When the flag is true, the new rows go before the current grid; otherwise they go after it.
     * Since the first row per id wins, new rows replace matching shown ones only in the first
     * case. Example: grid [p1, p2] with new [p2', p3] gives [p2', p3, p1] when true and [p1, p2,
     * p3] when false.
     */
    private fun processNewWishes(newWishesWithoutProductDetails: List<LtkWithProduct>, isRemove: Boolean = false) {
        val processingList = mutableListOf<LtkWithProduct>()
        if( isRemove) {
            processingList.addAll(newWishesWithoutProductDetails)
            processingList.addAll(wishList.value)
        }
        else {
            processingList.addAll(wishList.value)
            processingList.addAll(newWishesWithoutProductDetails)
        }
        processDiff(mergeWishesUniqueByProductId(processingList))
    }

    private fun processDiff(newList: List<LtkWithProduct>) {
        // The diff is taken against the old rows before they are cleared. The assignment then
        // replaces the grid, which also empties the selection map through clearWishes, and the
        // counts are synced to the new size. The diff goes to diffCallback on the owner's main
        // scope.
        val diffResult = DiffUtil.calculateDiff(
            WishListDiffCallback(
                wishList.value, //oldList
                newList //newList
            )
        )
        // Set aside old fetched wishList. Clear the actual list first
        clearWishes()
        wishList.value = newList.toMutableList()
        syncDisplayedProductCountWithGrid()
        owner?.lifecycleScope?.launch(Dispatchers.Main) {
            // dispatch diff events
            diffResult.dispatchUpdatesTo(diffCallback)
        }
    }

    internal fun showNoWishes() {

        // Posted to the main looper so callers on any thread can use it. It hides the shared
        // product card and clears all rows, creators and flags.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            ScreenNavigation.productCardXState.value.hideProductCard()
            clear()
        }
    }
    fun fetchWishes(isCleanFetch: Boolean) {
        // A next-page fetch (isCleanFetch false) sets the request flag and tells the view model
        // how many rows are shown; a clean fetch relies on callers having set the flag. An
        // IllegalStateException from the view model is logged and ends the loading state.
        try {
            if (!isCleanFetch) {
                askedToFetchWishes = true
                wishCollectionViewModel.paginationRecordCount = wishList.value.size
            }
            wishCollectionViewModel.fetchWishes(isCleanFetch, isCleanFetch)
        } catch (error: IllegalStateException) {
            Timber.w(error, "fetchWishes aborted for collectionId=%s", collectionId)
            dismissInitialWishlistLoading()
        }
    }
    fun isThisASharedCollection() : Boolean {
        // Recomputes the value from ShareHash and stores it; the result is false when there is no
        // collection.
        isThisASharedCollection = wishCollection?.let {
            ShareHash.isThisSharedWithMe(it)
        } ?: false
        return isThisASharedCollection
    }
    fun clear() {
        // Resetting the request flags makes late wish and LTK responses fail the observers'
        // checks.
        askedToFetchLtks = false
        askedToFetchWishes = false
        clearWishes()
        influencers.value = listOf()
        synchronized(SYNC_LOCK) {
            ltks.clear()
        }
    }
    internal fun clearWishes() {
        // Clear all. This is called for all clears such as for refresh and delete
        wishList.value = listOf()   // grid
        _isSelectedMap.clear()
    }



    /**
     * Looks up LTKs for a page of wishes in one batch. When a token and list id exist, it first
     * enriches missing content ids and keeps the enriched wishes with their LTKs. Results reach
     * ltkResult through postLtkResult on the main thread, where the observer calls update. A
     * failure still posts the wishes with no LTKs, so products show without creators.
     */
    private fun fetchLtks(wishes: List<Wish>) {
        // Fetch the ltks for all the wishes
        if (wishes.isEmpty()) return
        askedToFetchLtks = true
        val wishesMutable = wishes.toMutableList()
        val authToken = User.getCurrentUser()?.authToken?.authorization
        val ltkFetchSource = if (
            authToken != null &&
            wishesMutable.any { it.ltkId.isNullOrBlank() } &&
            collectionId.isNotBlank()
        ) {
            WishlistContentIdEnrichment.enrichWishesWithContentIds(
                collectionId,
                wishesMutable,
                authToken,
            ).flatMap { enriched ->
                WishlistCreatorHydration.fetchLtksForWishes(
                    enriched,
                    collectionId,
                    ltksRepository,
                ).map { fetched -> enriched to fetched }
            }
        } else {
            WishlistCreatorHydration.fetchLtksForWishes(
                wishesMutable,
                collectionId,
                ltksRepository,
            ).map { fetched -> wishesMutable to fetched }
        }

        ltkFetchSource
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { (resolvedWishes, ltks) ->
                    WishlistCreatorHydration.attachLtksWithPublisherToWishes(resolvedWishes, ltks)
                    runOnMainThread {
                        postLtkResult(ltks, resolvedWishes)
                    }
                },
                onError = { error ->
                    Timber.w(error, "fetchLtks batched LTK fetch failed; showing products without creators")
                    runOnMainThread {
                        postLtkResult(emptyList(), wishesMutable)
                    }
                },
            ).addTo(creatorHydrationDisposables)
    }

    private fun postLtkResult(ltks: List<LtkWithPublisher>, wishes: List<Wish>) {
        // postValue hands the value to the main thread. The stamp is taken at post time, so it is
        // never older than timestamp.
        wishCollectionViewModel.ltkResult.postValue(
            ApiResponse(
                ApiResponse.Status.SUCCESS,
                LtksWishes(
                    ltks,
                    wishes,
                    mTimestamp = SystemClock.elapsedRealtime(),
                ),
            ),
        )
    }
}
