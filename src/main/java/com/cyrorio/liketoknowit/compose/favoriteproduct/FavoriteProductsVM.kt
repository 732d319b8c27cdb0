/*
 * Holds the Compose state for a grid of saved (wished) products and keeps it in step with a
 * repository-level FavoriteProductsViewModel, the shared WishCollectionViewModel and a
 * recently-shopped feed. Loads go through fetchData or fetchSearchData into fetchWishes or the
 * repository's search call. Their callbacks move the results into the snapshot list `wishes` and
 * clear the loader flags, often by way of fetchRecentlyShopped. Save and unsave events collected
 * in setObservers change the grid directly and bump generation counters. Because of those
 * counters, a fetch or search callback that was started before a newer request or a local change
 * only clears loaders and leaves the list alone.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FavoritesSearchVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsSortByBottomSheet
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.IFavoritesFragment
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.SortByDelegate
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.ProductDetails
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * ViewModel for the Favorite Products grid screen.
 *
 * Bridges the repository layer ([FavoriteProductsViewModel]) with the Compose UI,
 * managing data fetching, refresh, sorting, search, and navigation state.
 *
 * @property owner Lifecycle owner used for coroutine scopes and data fetches
 */
data class FavoriteProductsVM(
    val owner: LifecycleOwner,
    val publicProfileWishesUserId: String? = null,
    val peerDisplayName: String? = null,
) : DialogDismissedDelegate, IFavoritesFragment, SortByDelegate,
    BottomSheetDelegate, KoinComponent {

    /** Scroll state of the favorites list */
    val lazyListState = LazyListState()

    /** Shared follow-button state across the grid */
    val followingState: FollowingViewModel = FollowingViewModel(this, owner)

    /** Whether a pull-to-refresh is in progress */
    val isRefresh: MutableState<Boolean> = mutableStateOf(false)

    /** Key that changes to trigger a full grid refresh */
    val refreshKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
    /**
     * Becomes true only through markInitialFavoriteProductsRevealComplete. The skeletonState below
     * and isInitialFavoriteProductsRevealContentReady both read it.
     */
    val isInitialFavoriteProductsRevealComplete: MutableState<Boolean> =
        mutableStateOf(false)

    /** Config for the center loading indicator */
    var staticLoaderState: LoaderVM = LoaderVM(loaderSize = 45.dp)

    /** Config for the pull-to-refresh loading indicator */
    var refreshLoaderState: LoaderVM = LoaderVM(
        alignment = Alignment.TopCenter,
        loaderSize = 45.dp,
        isLoaderVisible = isRefresh,
    )

    /** Set when the grid should scroll to the top. */
    val scrollToTopRequested: MutableState<Boolean> = mutableStateOf(false)

    /** Search / sort state for the favorites toolbar */
    val favoritesSearchState = FavoritesSearchVM()

    /**
     * This Boolean property shares its name with the refreshData() function below; Kotlin tells
     * them apart by call syntax.
     */
    var refreshData = false
    /**
     * A plain Boolean, not Compose state, so changing it does not trigger recomposition by itself.
     * isInitialFavoriteProductsRevealContentReady reads it alongside isRefresh.
     */
    var isFetching = false

    private var _isRefreshing = false

    /**
     * requestDataRefresh does nothing while this is true. The `isRefreshing` parameters of
     * fetchSearchData and fetchData shadow this property inside those methods.
     */
    var isRefreshing: Boolean
        get() = _isRefreshing
        set(value) {
            _isRefreshing = value
        }

    /**
     * A non-blank public-profile id gets its own FavoriteProductsViewModel built from
     * Koin-resolved repositories. A null or blank id (for example "  ") uses the instance Koin
     * supplies for FavoriteProductsViewModel itself.
     */
    val favoriteProductsViewModel: FavoriteProductsViewModel =
        if (!publicProfileWishesUserId.isNullOrBlank()) {
            FavoriteProductsViewModel(
                favoritesRepository = KoinJavaComponent.get(FavoritesRepository::class.java),
                ltksRepository = KoinJavaComponent.get(LtksRepository::class.java),
                wishListFetcher = KoinJavaComponent.get(WishListFetcher::class.java),
            )
        } else {
            KoinJavaComponent.get(FavoriteProductsViewModel::class.java)
        }

    /** User uuid used for public-profile fetches;
     *  falls back to publicProfileWishesUserId when blank. */
    var publicProfileWishesUserUuid: String? = null

    /**
     * Koin's inject() is a lazy delegate, so the instance is resolved on first access, which
     * happens in setObservers during init.
     */
    private val wishCollectionViewModel: WishCollectionViewModel by inject()
    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()

    /**
     * Incremented when each fetchWishes request starts and on every local save or unsave. A fetch
     * callback compares the number it captured with the current one. For example, a fetch starts
     * as 3, the user then saves a product (now 4), and the callback sees 3 ≠ 4, so it only clears
     * loaders and does not overwrite the grid.
     */
    internal var savedProductsFetchGeneration: Int = 0

    /**
     * Same stale-callback rule as savedProductsFetchGeneration, but for search requests. Every
     * fetchSearchData call increments it, and only the callback of the latest call applies its
     * results.
     */
    private var searchRequestGeneration: Int = 0

    var component: Any? = null

    /**
     * Set by setDelegates; nothing else in this class reads it.
     */
    private var favoritesContainerDelegate: FavoritesContainerDelegate? = null

    /**
     * Non-null while a sort sheet has been created. sortBy() will not create another until
     * dialogDismissed resets this to null.
     */
    private var sortByBottomSheet: FavoriteProductsSortByBottomSheet? = null

    /**
     * Reset to false by onExploreNowClick after the tab switch is posted.
     */
    val exploreNowCTAClicked: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Every completion path in this class resets this to false, together with isRefresh and the
     * static loader.
     */
    val isLoadingMore: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Kotlin runs this block in declaration order, so the properties declared below it (wishes,
     * ltkWithProducts, sortBy and others) are not yet initialized while it runs.
     */
    init {
        favoritesSearchState.isFavoritesSearch = true
        favoritesSearchState.isSortByVisible.value = true
        favoritesSearchState.searchHint.value =
            RsApplication.getAppContext().getString(R.string.search_your_favorites)
        // Gives the search state a back-reference to this VM, in addition to registering it as
        // delegate on the next lines.
        favoritesSearchState.favoriteProductsVM = this
        setSearchDelegate()
        setObservers()
    }

    /** Reactive wishes collection used by the Compose feed. */
    val wishes: SnapshotStateList<Wish> = mutableStateListOf()

    /**
     * Replaced with a new list rather than edited in place, both in fetchRecentlyShopped and in
     * syncRecentlyViewedWishState. recentlyViewedWishRevision is bumped each time so readers can
     * notice the swap.
     */
    var ltkWithProducts: SnapshotStateList<LtkWithProduct> = mutableStateListOf()

    /**
     * Incremented only by bumpRecentlyViewedWishRevision, whenever ltkWithProducts is replaced or
     * its wish links change.
     */
    var recentlyViewedWishRevision: MutableIntState = mutableIntStateOf(0)

    /**
     * Written only by getFavoriteProductsSortBy.
     */
    val sortByTitle: MutableState<String> = mutableStateOf("")

    /** @suppress Interface implementation */
    override val parent: () -> ViewGroup = {
        LinearLayout(
            RsApplication.getAppBase().homeActivity
                ?: RsApplication.getAppContext()
        )
    }

    /** @suppress Interface implementation */
    override val lifeCycleDelegate: LifeCycleDelegate = object : LifeCycleDelegate {
        /** @suppress Interface implementation */
        override fun getViewOrLifeCycleOwner(): LifecycleOwner = owner

        /** @suppress Interface implementation */
        override fun getLifeCycleOwner(): LifecycleOwner = owner

        /** @suppress Interface implementation */
        override fun getLifeCycleFragment(): Fragment = Fragment()

        /** @suppress Interface implementation */
        override fun getLifeCycleActivity(): FragmentActivity = requireActivity()

    }

    /** @suppress Interface implementation – returns the current sort order for SortByDelegate */
    override var sortBy: FavoriteProductsSortBy = FavoriteProductsSortBy.DATE_DESCENDING

    /**
     * Always the companion constant "feed"; screenName() returns it.
     */
    val trackingName = TRACKING_NAME

    /**
     * Seeded once from the repository VM at construction. After that, the fetch and wish callbacks
     * set it by hand.
     */
    var showContent: MutableState<Boolean> = mutableStateOf(favoriteProductsViewModel.showContent)

    var showEmptySearchContent: MutableState<Boolean> =
        mutableStateOf(favoriteProductsViewModel.showEmptySearchContent)

    /** @suppress Interface implementation */
    override val scope: CoroutineScope
        get() = owner.lifecycleScope

    /** @suppress Interface implementation */
    override val followPublisherDelegate: FollowPublisherDelegate? = null

    /** @suppress Interface implementation */
    override val loader: RecyclerViewLoader? = null

    /** @suppress Interface implementation */
    override fun requireActivity(): FragmentActivity {
        // Throws when the app base has no latest activity or when that activity is not a
        // FragmentActivity. getLifeCycleActivity goes through here too.
        return RsApplication.getAppBase().latestActivity as? FragmentActivity
            ?: throw Exception("There is no Activity")
    }

    /** @suppress Interface implementation */
    override fun unWishForProduct(wish: Wish) {
        // Wraps the single wish in a list because the repository removes wishes in batches.
        favoriteProductsViewModel.unWishForProduct(listOf(wish))
    }

    /**
     * Runs a search for a non-empty query, or reloads the plain saved list for an empty one.
     * Returns with no state change when NetworkUtilities.isOnlineOrToast() is false. The
     * isRefreshing argument marks an explicit refresh: it both bypasses the blank-update skip and,
     * for an unchanged query, keeps the chosen sort order.
     */
    override fun fetchSearchData(searchterm: String, isRefreshing: Boolean) {
        if (!NetworkUtilities.isOnlineOrToast()) return

        // Trimming makes " shoes " and "shoes" the same query, and turns an all-space query into
        // the empty-query reload path.
        val query = searchterm.trim()

        // The increment happens before the skip check, so even a skipped blank update invalidates
        // an earlier search's callback. For example, a search for "a" is in flight as request 5,
        // the field is then cleared, the skipped call becomes 6, and request 5's results are
        // ignored.
        val requestGeneration = ++searchRequestGeneration

        // Skips only when all of these hold: not an explicit refresh, the new query is blank, the
        // repository's active query is blank, and fetched wishes are already on screen. In that
        // case nothing is refetched; only the pull-to-refresh spinner stops.
        if (shouldSkipBlankSearchUpdate(
                query = query,
                activeQuery = favoriteProductsViewModel.searchQuery,
                hasFetchedVisibleWishes = favoriteProductsViewModel.isDataFetched &&
                    wishes.isNotEmpty(),
                isExplicitRefresh = isRefreshing,
            )
        ) {
            isRefresh.value = false
            return
        }

        // Badge products are cleared before every real search or reload.
        FavoritesBadgeData.clearProducts()
        isRefresh.value = true
        isFetching = false
        if (query.isNotEmpty()) {
            // A non-empty query that is not a refresh of the active query persists "MOST_RELEVANT"
            // before the sort order is read, so a new search is most relevant; a refresh of the same
            // query (e.g. after a sort pick) keeps the chosen order.
            if (!isRefreshing || query != favoriteProductsViewModel.searchQuery) {
                AppConfig.setFavoriteProductsSortBy("MOST_RELEVANT")
            }

            // Picks the base list for the search. The repository's fetched data comes first if it
            // is non-empty, then the wishes currently shown, otherwise null. toList() copies the
            // entries, so clearing `wishes` later does not empty this list.
            val fetchedBaseWishes = when {
                favoriteProductsViewModel.isDataFetched &&
                    favoriteProductsViewModel.data.isNotEmpty() ->
                        favoriteProductsViewModel.data.toList()
                wishes.isNotEmpty() -> wishes.toList()
                else -> null
            }

            // Hides the empty-search view while the new request runs.
            showEmptySearchContent.value = false

            // Re-reads the sort order, possibly the MOST_RELEVANT just stored, updating sortBy and
            // sortByTitle. The return value is ignored because sortBy is read on the next line.
            getFavoriteProductsSortBy()
            // Captured so this request keeps the order in force when it was sent.
            val requestSortBy = sortBy
            favoriteProductsViewModel.fetchSearchData(
                searchterm = query,
                sortBy = requestSortBy,
                owner = owner,
                cachedWishes = fetchedBaseWishes,
            ) {
                // Drops the result when a newer fetchSearchData call has started since this one.
                if (requestGeneration == searchRequestGeneration) {
                    // The list and state updates run in a coroutine on
                    // common.CoroutineScope.mainScope.
                    common.CoroutineScope.mainScope.launch {
                        // Refreshes the recently-shopped feed. Its own callback clears the loader
                        // flags again when it finishes.
                        fetchRecentlyShopped()
                        val fetchedData = favoriteProductsViewModel.data.toList()

                        // Reads the toolbar's current text, not the query this request was made
                        // with.
                        val queryStillActive =
                            favoritesSearchState.searchQuery.isNotEmpty()

                        // Replaces the grid when results came back or a query is still typed.
                        // Empty results with a cleared field (for example results [] and field "")
                        // leave the existing wishes in place.
                        if (fetchedData.isNotEmpty() || queryStillActive) {
                            wishes.clear()

                            wishes.addAll(fetchedData)

                        }
                        showContent.value = wishes.isNotEmpty()
                        // The empty-search view appears only when a query is active and the grid
                        // ended up empty.
                        showEmptySearchContent.value =
                            queryStillActive && wishes.isEmpty()
                        isRefresh.value = false
                        isFetching = false
                        isLoadingMore.value = false
                        staticLoaderState.isLoaderVisible.value = false
                    }
                }
            }
        } else {
            // A second increment on this path, on top of the one above. Either way, callbacks from
            // earlier searches stay ignored.
            searchRequestGeneration++
            if (favoriteProductsViewModel.searchQuery.isNotEmpty()) {
                // Clears the repository's search state only if it was holding a query.
                favoriteProductsViewModel.clear()
            }
            fetchData(isRefreshing = true)
        }
    }

    /** @suppress Interface implementation */
    override fun requestDataRefresh() {
        // Uses the plain isRefreshing flag, not the isRefresh state that this method sets itself.
        if (!isRefreshing && NetworkUtilities.isOnlineOrToast()) {
            FavoritesBadgeData.clearProducts()
            isRefresh.value = true
            isFetching = false
            // An empty search field reloads the saved list. Otherwise the current query is re-run
            // as an explicit refresh, so shouldSkipBlankSearchUpdate cannot skip it and, because
            // the query matches the active one, the sort is not reset to MOST_RELEVANT.
            if (favoritesSearchState.searchQuery.isEmpty()) {
                fetchData(isRefreshing = true)
                return
            }
            fetchSearchData(favoritesSearchState.searchQuery, true)
        }
    }

    /** @suppress Interface implementation */
    override fun dismiss() {
    }

    /**
     * Marks the initial favorites reveal as complete.
     */
    fun markInitialFavoriteProductsRevealComplete() {
        isInitialFavoriteProductsRevealComplete.value = true
    }

    /**
     * Whether the first-load reveal can show content.
     */
    fun isInitialFavoriteProductsRevealContentReady(): Boolean {
        // && binds tighter than ||, so the last term is (!isRefresh && !isFetching). Example:
        // reveal not complete, no wishes, isRefresh false and isFetching false gives true, so an
        // empty result can still be revealed.
        return isInitialFavoriteProductsRevealComplete.value ||
            wishes.isNotEmpty() ||
            !isRefresh.value && !isFetching
    }

    /** Trigger a full grid refresh */
    fun refreshData() {
        // Only marks the refresh and changes the key. No fetch starts here; whatever observes
        // refreshKey reacts to the new value.
        isRefresh.value = true
        refreshKey.value = UUID.randomUUID().toString()
    }

    /**
     * Builds a new [ProfileVM] for the given [FavoriteProductsItem.Item].
     * Results are not cached; each call creates a new instance.
     */
    fun getProfileVM(item: FavoriteProductsItem.Item): ProfileVM {
        // The two fallbacks are separate random values. For a publisher without a profile id, the
        // ProfileVM id and the follow button's cacheKey therefore differ, and both change on every
        // call.
        val id = item.publisher?.profile?.id ?: UUID.randomUUID().toString()
        val publisherId =
            item.publisher?.profile?.id ?: UUID.randomUUID().toString()
        val publisherVM = ProfileVM(
            id = id,
            onClick = { clickValues ->
                val publisher = item.publisher ?: clickValues.publisher
                ProfileVM.profileClickEvent(
                    publisher,
                    item.wish ?: Wish(),
                    clickValues.source
                )
            },
            wish = item.wish,
            followButtonVM = FollowButtonVM.create(
                cacheKey = publisherId,
                followEventSource = { TRACKING_NAME },
                publisher = mutableStateOf(
                    item.publisher ?: Publisher(ProfileLegacy())
                )
            ),
        )
        return publisherVM
    }

    /**
     * Creates a new [FavoriteVM] for the given [FavoriteProductsItem.Item].
     *
     * @param item The favorites item to build the view model for
     * @param creator Reference handed on to the created [FavoriteVM]
     */
    fun getFavoriteVM(item: FavoriteProductsItem.Item, creator: WeakReference<Any>): FavoriteVM {
        // Items with no wish or product get a random id, so two such items never share one.
        val productId = item.wish?.product?.id ?: UUID.randomUUID().toString()
        // Missing data is filled with placeholders: a fake LtkWithPublisher, an empty Product, and
        // a carousel VM with an empty id. The source is this class's simple name.
        return FavoriteVM.create(
            id = productId,
            favoriteType = FavoriteType.PRODUCT,
            ltkWithProduct = mutableStateOf(
                LtkWithProduct(
                    item.wish?.ltkWithPublisher
                        ?: LtkWithPublisher.createFakeLtkWithPublisher(),
                    item.wish?.product ?: Product()
                )
            ),
            productCarouselVM = ProductCarouselVM(
                id = mutableStateOf(""),
                carouselVM = CarouselVM(),
                item = ProductCarouselComposableViewHolder.Item(
                    "", true, false
                )
            ),
            source = javaClass.simpleName,
            creator = creator
        )
    }



    /**
     * Clears the underlying favorites data.
     */
    fun clear() {
        // Clears the repository VM's data only; `wishes` and the Compose flags stay as they are.
        favoriteProductsViewModel.clear()
    }

    /** @suppress Interface implementation */
    override fun setDelegates(delegate: FavoritesContainerDelegate) {
        favoritesContainerDelegate = delegate
    }

    /** @suppress Interface implementation */
    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // Releasing the reference lets sortBy() show the sheet again. Unless the activity is
        // finishing, it then does what refreshData() does: it shows the loader and issues a new
        // refreshKey.
        sortByBottomSheet = null
        if (!finishActivity) {
            isRefresh.value = true
            refreshKey.value = UUID.randomUUID().toString()
        }
    }

    /**
     * The isRefreshing argument is passed on as fetchWishes' isCleanFetch. When offline, both
     * loading flags are reset at once so no spinner is left showing.
     */
    override fun fetchData(
        isRefreshing: Boolean,
        runWhenDone: () -> Unit
    ){
        FavoritesBadgeData.clearProducts()
        isRefresh.value = true
        // isFetching ends up true while online; runWhenDone is never invoked here.
        isFetching = false
        isFetching = true
        if (NetworkUtilities.isOnlineOrToast()) {
            fetchWishes(isRefreshing)
        } else {
            isRefresh.value = false
            isFetching = false
        }
    }

    internal fun fetchRecentlyShopped() {
        // Taken before the request, so the new list can inherit wishes the old list already had.
        // Keys are normalized product ids; if two entries share a key, associate keeps the last
        // one.
        val persistedWishByProductKey = ltkWithProducts
            .associate { normalizedSavedEntityKey(it.product.id) to it.product.wish }

        recentlyShoppedProductsViewModel.fetchRecentlyShoppedProductsRx(owner) { ltksWithProduct ->
            // Copy persisted Wish data when API doesn't provide it
            ltksWithProduct.forEach { ltkWithProduct ->
                if (ltkWithProduct.product.wish == null) {
                    // The persisted Wish object itself is changed to point at the new product, so
                    // every holder of that Wish sees the new link.
                    persistedWishByProductKey[normalizedSavedEntityKey(ltkWithProduct.product.id)]?.let { wish ->
                        wish.productId = ltkWithProduct.product.id
                        wish.product = ltkWithProduct.product
                        ltkWithProduct.product.wish = wish
                    }
                }

            }
            // Assigns a new list rather than editing the old one. The revision bump on the next
            // line is what signals the change.
            ltkWithProducts = ltksWithProduct.toMutableStateList()
            bumpRecentlyViewedWishRevision()


            // Sync local state
            showContent.value = favoriteProductsViewModel.showContent
            showEmptySearchContent.value = favoriteProductsViewModel.showEmptySearchContent
            isRefresh.value = false
            isFetching = false
            isLoadingMore.value = false
            staticLoaderState.isLoaderVisible.value = false
        }
    }

    fun fetchWishes(isCleanFetch: Boolean) {
        // A blank public id counts as no id, so " " loads the user's own saved products.
        val publicUserId = publicProfileWishesUserId?.takeIf { it.isNotBlank() }
        Timber.d(
            "FavoriteProductsVM.fetchWishes publicProfileWishesUserId=%s peerId=%s isFetchingData=%b",
            publicProfileWishesUserId, publicUserId, favoriteProductsViewModel.isFetchingData
        )

        if (publicUserId != null) {
            fetchPublicProfileWishes(isCleanFetch, publicUserId)
            return
        }

        // Only one saved-products fetch runs at a time. A clean request made while busy is
        // remembered and run afterwards; a non-clean one is dropped.
        if (favoriteProductsViewModel.isFetchingData) {
            if (isCleanFetch) {
                pendingSavedProductsCleanFetch = true
            }
            return
        }

        // The callback captures this number to detect later saves, unsaves or fetches.
        val fetchGeneration = ++savedProductsFetchGeneration
        favoriteProductsViewModel.fetchData(
            isCleanFetch,
            getFavoriteProductsSortBy(),
            owner,
            {
                common.CoroutineScope.mainScope.launch {
                    // Stale result: the loaders are cleared but the grid is untouched. Any clean
                    // fetch that was queued meanwhile then runs.
                    if (fetchGeneration != savedProductsFetchGeneration) {
                        isRefresh.value = false
                        isFetching = false
                        isLoadingMore.value = false
                        staticLoaderState.isLoaderVisible.value = false
                        runPendingSavedProductsCleanFetchIfNeeded()
                        return@launch
                    }
                    Timber.d(
                        "FavoriteProductsVM.fetchWishes callback data=%d wishes=%d",
                        favoriteProductsViewModel.data.size,
                        wishes.size
                    )
                    val fetchedWishes = favoriteProductsViewModel.data.toList()
                    // Only a clean fetch can replace the grid, and only when the ordered
                    // product-id lists differ. For example, [A,B] on screen and [B,A] fetched
                    // counts as changed.
                    val resultsChanged = isCleanFetch &&
                        wishes.map { it.productId } != fetchedWishes.map { it.productId }
                    if (resultsChanged) {
                        wishes.clear()
                        wishes.addAll(fetchedWishes)
                        // After replacing the grid, the last saved product is put back at the top
                        // if the server list lacks it. fetchRecentlyShopped then clears the
                        // loaders in its callback.
                        prependLastWishedProductToSavedGridIfMissing()
                        fetchRecentlyShopped()
                    } else {
                        // Unchanged results keep the current grid; only the content flags are
                        // refreshed.
                        showContent.value = wishes.isNotEmpty()
                        showEmptySearchContent.value = false
                    }
                    // Loaders are cleared here only on the unchanged path. On the changed path
                    // fetchRecentlyShopped's callback clears them.
                    if (!resultsChanged) {
                        isRefresh.value = false
                        isFetching = false
                        isLoadingMore.value = false
                        staticLoaderState.isLoaderVisible.value = false
                    }
                    // Runs at most one queued clean fetch.
                    runPendingSavedProductsCleanFetchIfNeeded()
                }
            },
        )
    }

    /**
     * Set when a clean fetch was requested while another fetch was in progress;
     * one more clean fetch runs after the current one finishes.
     */
    private var pendingSavedProductsCleanFetch = false

    /**
     * The flag is reset before fetching, so one queued request produces exactly one extra clean
     * fetch.
     */
    internal fun runPendingSavedProductsCleanFetchIfNeeded() {
        if (!pendingSavedProductsCleanFetch) return
        pendingSavedProductsCleanFetch = false
        fetchWishes(isCleanFetch = true)
    }

    private fun fetchPublicProfileWishes(isCleanFetch: Boolean, profileUserId: String) {
        // A non-blank publicProfileWishesUserUuid takes precedence over the id passed in.
        val resolvedUserIdentifier = publicProfileWishesUserUuid?.takeIf { it.isNotBlank() }
            ?: profileUserId

        Timber.d(
            "FavoriteProductsVM.fetchPublicProfileWishes userId=%s (uuid=%s) isFetchingData=%b",
            profileUserId, resolvedUserIdentifier, favoriteProductsViewModel.isFetchingData
        )

        // Unlike fetchWishes, no pending flag is set here, so a public-profile request made while
        // busy is simply lost.
        if (favoriteProductsViewModel.isFetchingData) {
            Timber.w("FavoriteProductsVM.fetchPublicProfileWishes SKIPPED – shared VM busy")
            return
        }

        // Passes two callbacks. The first appends the repository VM's data to the grid. The second
        // receives the fetched wishes list, clearing the grid first on a clean fetch. Both add
        // only products not already on the grid.
        favoriteProductsViewModel.fetchData(
            isCleanFetch,
            getFavoriteProductsSortBy(),
            owner,
            {
                common.CoroutineScope.mainScope.launch {
                    // Duplicates are detected with KotlinExtensions.eq on productId against the
                    // wishes already present.
                    wishes.addAll(
                        favoriteProductsViewModel.data.filter { wish ->
                            wishes.none { KotlinExtensions.eq(it.productId, wish.productId) }
                        }
                    )
                    isRefresh.value = false
                    isFetching = false
                    isLoadingMore.value = false
                    staticLoaderState.isLoaderVisible.value = false
                    // Content is shown even when the grid is still empty.
                    showContent.value = true
                    showEmptySearchContent.value = false
                }
            },
            resolvedUserIdentifier,
        ) { wishesList ->
            common.CoroutineScope.mainScope.launch {
                Timber.d(
                    "FavoriteProductsVM.fetchPublicProfileWishes result wishes=%d",
                    wishesList.size
                )
                // A clean fetch starts from an empty grid; other fetches append.
                if (isCleanFetch) wishes.clear()
                wishes.addAll(
                    wishesList.filter { wish ->
                        wishes.none { KotlinExtensions.eq(it.productId, wish.productId) }
                    }
                )
                // Updates the recently-shopped feed, whose callback also syncs the content flags
                // and clears loaders.
                fetchRecentlyShopped()
            }
        }
    }

    /**
     * Reads the persisted sort order, stores it in [sortBy] and updates [sortByTitle].
     */
    fun getFavoriteProductsSortBy(): FavoriteProductsSortBy {
        // The order is stored as an enum name string in AppConfig and may be null.
        var favoriteProductsSortBy = AppConfig.getFavoriteProductsSortBy()
        // A stored "most relevant" order only applies while a search query is active
        if (favoriteProductsSortBy != null && favoriteProductsSortBy == "MOST_RELEVANT" &&
            favoritesSearchState.searchQuery.isEmpty()
        ) {
            // Rewrites the stored value so that a MOST_RELEVANT left over from a past search does
            // not outlive it, then reads the value back.
            AppConfig.setFavoriteProductsSortBy("DATE_DESCENDING")
            favoriteProductsSortBy = AppConfig.getFavoriteProductsSortBy()
        }
        // A null value, or one that valueOf rejects with IllegalArgumentException, falls back to
        // MOST_RELEVANT during a search and DATE_DESCENDING otherwise.
        sortBy = if (favoriteProductsSortBy == null) {
            if (favoritesSearchState.searchQuery.isNotEmpty()) {
                FavoriteProductsSortBy.MOST_RELEVANT
            } else {
                FavoriteProductsSortBy.DATE_DESCENDING
            }
        } else {
            try {
                FavoriteProductsSortBy.valueOf(favoriteProductsSortBy)
            } catch (e: IllegalArgumentException) {
                if (favoritesSearchState.searchQuery.isNotEmpty()) {
                    FavoriteProductsSortBy.MOST_RELEVANT
                } else {
                    FavoriteProductsSortBy.DATE_DESCENDING
                }
            }
        }
        // The default title pairs sorted_by with recently_added. Any order not matched below keeps
        // it, including DATE_DESCENDING.
        var title = RsApplication.getAppContext().getString(R.string.sorted_by) + " " +
            RsApplication.getAppContext().getString(R.string.recently_added).lowercase(Locale.ROOT)
        // The first two checks compare the enums' value fields, while the DATE_UPDATED_DESCENDING
        // check compares the enum itself.
        if (sortBy.value == FavoriteProductsSortBy.SALES_FIRST.value) {
            title = RsApplication.getAppContext().getString(R.string.sorted_by) + " " +
                RsApplication.getAppContext().getString(R.string.recent_product_updates).lowercase(Locale.ROOT)
        } else if (sortBy.value == FavoriteProductsSortBy.MOST_RELEVANT.value) {
            title = RsApplication.getAppContext().getString(R.string.sorted_by) + " " +
                RsApplication.getAppContext().getString(R.string.most_relevant).lowercase(Locale.ROOT)
        } else if (sortBy == FavoriteProductsSortBy.DATE_UPDATED_DESCENDING) {
            title = RsApplication.getAppContext().getString(R.string.sorted_by) + " " +
                RsApplication.getAppContext().getString(R.string.recently_updated).lowercase(Locale.ROOT)
        }
        // During a search, the title gets a match count in front: the grid size when non-zero,
        // otherwise the repository data size. For example, 0 wishes and 12 data items gives "12 …,
        // " followed by the whole sort title lowercased.
        if (favoritesSearchState.searchQuery.isNotEmpty()) {
            val matchCount = wishes.size.takeIf { it > 0 } ?: favoriteProductsViewModel.data.size
            title = "$matchCount ${RsApplication.getAppContext().getString(R.string.products_match)}, " +
                title.lowercase(Locale.ROOT)
        }
        sortByTitle.value = title
        return sortBy
    }

    private fun setSearchDelegate() {
        favoritesSearchState.setDelegates(this)
    }

    /**
     * Persists the new sort order and refreshes the data if it changed.
     */
    fun setSortByAndRefresh(newSort: FavoriteProductsSortBy) {
        // Returns early only when both the in-memory and the stored order already equal newSort.
        if (sortBy == newSort && AppConfig.getFavoriteProductsSortBy() == newSort.name) {
            return
        }
        AppConfig.setFavoriteProductsSortBy(newSort.name)
        sortBy = newSort
        // The new order is already stored, even if requestDataRefresh then skips because
        // isRefreshing is set or the device is offline.
        requestDataRefresh()
    }

    /**
     * Shows the sort-by bottom sheet if it isn't showing already.
     */
    fun sortBy() {
        // Guards against stacking several sort sheets.
        if (sortByBottomSheet == null) {
            sortByBottomSheet = FavoriteProductsSortByBottomSheet.newInstance(
                this,
                this,
                favoritesSearchState.searchQuery
            )
            val activity = RsApplication.getAppBase().latestActivity as? FragmentActivity
            if (activity != null) {
                sortByBottomSheet?.show(
                    activity.supportFragmentManager,
                    RsApplication.getAppContext()
                        .getString(R.string.favorite_products_sort_by_bottom_sheet_tag)
                )
            }
        }
    }

    /**
     * Subscribe to wish state changes from the shared wishlist.
     */
    private fun setObservers() {
        // Each flow gets its own coroutine, so collecting one never waits on the other. Both stop
        // when the owner's lifecycleScope is cancelled.
        owner.lifecycleScope.launch {
            wishCollectionViewModel.wishState.collect { apiResponse ->
                onWishSaved(apiResponse)
            }
        }
        owner.lifecycleScope.launch {
            wishCollectionViewModel.unWishState.collect { apiResponse ->
                onWishRemoved(apiResponse)
            }
        }
    }

    /**
     * Merge a newly saved product into the live grid and recently-shopped feed.
     */
    internal fun onWishSaved(apiResponse: ApiResponse<WishListMainDelta>?) {
        // Null or unsuccessful responses are logged and ignored.
        if (apiResponse == null || !apiResponse.isSuccessful) {
            Timber.w(
                "FavoriteProductsVM.onWishSaved skipped: success=%s",
                apiResponse?.isSuccessful
            )
            return
        }
        // Only the first wish in the delta is used.
        val wish = apiResponse.data?.wishes?.firstOrNull()
        if (wish == null) {
            Timber.w("FavoriteProductsVM.onWishSaved skipped: no wishes in delta")
            return
        }
        // The product data for the grid comes from the wish collection's last wished product, not
        // from the response.
        val lastWishedProduct = wishCollectionViewModel.lastWishedProduct()
        if (lastWishedProduct == null || lastWishedProduct.id.isBlank()) {
            Timber.w(
                "FavoriteProductsVM.onWishSaved skipped: " +
                    "lastWishedProduct missing (productId=%s)",
                wish.productId
            )
            return
        }
        Timber.d(
            "FavoriteProductsVM.onWishSaved productId=%s listItemId=%s",
            wish.productId,
            wish.id
        )
        // Makes any fetchWishes callback already in flight stale, so it cannot overwrite the item
        // inserted next.
        savedProductsFetchGeneration++
        mergeSavedProductIntoGrid(lastWishedProduct, wish)
        // Links the new wish into the matching recently-shopped entries.
        syncRecentlyViewedWishState(lastWishedProduct.id, wish)
        // Saves through the repository, then rebuilds the grid from repository data plus local
        // wishes.
        favoriteProductsViewModel.wishForProduct(wish, owner, {
            reconcileSavedGridAfterWish(wish.productId)
        }, lastWishedProduct)
    }

    private fun mergeSavedProductIntoGrid(lastWishedProduct: Product, wish: Wish) {
        // Links the wish and the product in both directions.
        wish.product = lastWishedProduct
        lastWishedProduct.wish = wish
        // A product with an image but no details gets placeholder details: the retailer display
        // name (or "") and zero prices.
        if (wish.product?.productDetails == null && !lastWishedProduct.imageUrl.isNullOrBlank()) {
            wish.product?.productDetails = ProductDetails().apply {
                name = lastWishedProduct.retailerDisplayName ?: ""
                price = 0.0
                localPrice = 0.0
            }
        }
        // Inserts at the top only if the product is not already on the grid.
        owner.lifecycleScope.launch(Dispatchers.Main) {
            if (wishes.none { KotlinExtensions.eq(it.productId, wish.productId) }) {
                wishes.add(0, wish)
            }
            showContent.value = wishes.isNotEmpty()
            showEmptySearchContent.value = false
        }
    }

    internal fun onWishRemoved(apiResponse: ApiResponse<WishListMainDelta>?) {
        if (apiResponse == null || !apiResponse.isSuccessful) {
            Timber.w(
                "FavoriteProductsVM.onWishRemoved skipped: success=%s",
                apiResponse?.isSuccessful
            )
            return
        }
        val wish = apiResponse.data?.wishes?.firstOrNull()
        // Falls back to the last wished product's id when the delta has no wish or a blank
        // productId.
        val productId = wish?.productId?.takeIf { it.isNotBlank() }
            ?: wishCollectionViewModel.lastWishedProduct()?.id?.takeIf { it.isNotBlank() }
        if (productId == null) {
            Timber.w("FavoriteProductsVM.onWishRemoved skipped: no productId")
            return
        }
        // Fills in a blank productId so the repository call below gets an id.
        if (wish != null && wish.productId.isBlank()) {
            wish.productId = productId
        }
        Timber.d("FavoriteProductsVM.onWishRemoved productId=%s", productId)
        // Marks in-flight fetches stale so they cannot restore the removed item.
        savedProductsFetchGeneration++
        syncRecentlyViewedWishState(productId, null)
        owner.lifecycleScope.launch(Dispatchers.Main) {
            // Removes every grid entry with a matching productId.
            wishes.removeAll { KotlinExtensions.eq(it.productId, productId) }
            showContent.value = wishes.isNotEmpty()
            showEmptySearchContent.value = false
        }
        // With no wish in the delta, a bare Wish carrying only the productId is sent for removal.
        val unwishTarget = wish ?: Wish().apply { this.productId = productId }
        favoriteProductsViewModel.unWishForProduct(listOf(unwishTarget))
    }

    private fun syncRecentlyViewedWishState(productId: String?, wish: Wish?) {
        // Matches on normalized keys, and updates every matching entry, not just the first.
        val targetKey = normalizedSavedEntityKey(productId)
        var changed = false
        ltkWithProducts.forEach { ltkWithProduct ->
            if (normalizedSavedEntityKey(ltkWithProduct.product.id) == targetKey) {
                // A null wish means unsave: the link is cleared. Otherwise the wish is re-pointed
                // at this entry's product.
                if (wish == null) {
                    ltkWithProduct.product.wish = null
                } else {
                    wish.productId = ltkWithProduct.product.id
                    wish.product = ltkWithProduct.product
                    ltkWithProduct.product.wish = wish
                }
                changed = true
            }
        }
        if (changed) {
            // Copying gives a new list reference holding the same objects, so readers can see the
            // list as changed.
            ltkWithProducts = ltkWithProducts.toList().toMutableStateList()
            bumpRecentlyViewedWishRevision()
        }
    }

    private fun bumpRecentlyViewedWishRevision() {
        // MutableIntState notifies snapshot readers on every increment.
        recentlyViewedWishRevision.intValue++
    }

    private fun reconcileSavedGridAfterWish(productId: String) {
        owner.lifecycleScope.launch(Dispatchers.Main) {
            // The repository data comes first, so distinctBy keeps its entry for each productId;
            // wishes that exist only locally are kept after it. For example, data [B] and wishes
            // [A,B] give [B,A]. This step compares productId with plain equality, unlike
            // KotlinExtensions.eq elsewhere.
            val merged = (favoriteProductsViewModel.data + wishes)
                .distinctBy { it.productId }
            wishes.clear()
            wishes.addAll(merged)
            // If the merge still lacks the last saved product, it is put back at the top.
            prependLastWishedProductToSavedGridIfMissing()
            // A missing product is only logged; the grid is not changed further.
            if (wishes.none {
                    KotlinExtensions.eq(it.productId, productId)
                }
            ) {
                Timber.w(
                    "FavoriteProductsVM.reconcileSavedGridAfterWish missing productId=%s " +
                        "wishes=%d data=%d",
                    productId,
                    wishes.size,
                    favoriteProductsViewModel.data.size
                )
            }
            showContent.value = wishes.isNotEmpty()
            showEmptySearchContent.value = false
        }
    }

    internal fun prependLastWishedProductToSavedGridIfMissing() {
        // Does nothing when there is no last wished product, when its id is blank, or when the
        // product is already on the grid.
        val product = wishCollectionViewModel.lastWishedProduct() ?: return
        val productId = product.id.takeIf { it.isNotBlank() } ?: return
        if (wishes.any { KotlinExtensions.eq(it.productId, productId) }) return
        // Reuses the product's own wish when its productId matches. Otherwise it makes a new Wish
        // whose id and productId are both the product id and attaches it to the product.
        val wish = product.wish?.takeIf {
            KotlinExtensions.eq(it.productId, productId)
        } ?: Wish().apply {
            id = productId
            this.productId = productId
            product.wish = this
        }
        wish.product = product
        if (wish.product?.productDetails == null && !product.imageUrl.isNullOrBlank()) {
            wish.product?.productDetails = ProductDetails().apply {
                name = product.retailerDisplayName ?: ""
                price = 0.0
                localPrice = 0.0
            }
        }
        // New entries always go to the top of the grid.
        wishes.add(0, wish)
    }

    /**
     * Switches to the Discover tab when "Explore Now" is tapped.
     */
    fun onExploreNowClick() {
        // Asks the app to switch to the Discover tab through the bus, then resets the click flag.
        MainBus.sBus.post(ShowFragmentEvent(TabScreen.Discover))
        exploreNowCTAClicked.value = false
    }

    /**
     * To toggle the save product to the Wishlist list.
     */
    fun favoriteProduct(ltkWithProduct: MutableState<LtkWithProduct>) {
        // Only asks the wish collection to change the saved state. In this class, the grid then
        // changes when wishState or unWishState emit to onWishSaved or onWishRemoved.
        if (ltkWithProduct.value.product.isWishedFor) {
            wishCollectionViewModel.unWishForProduct(ltkWithProduct.value.product)
        } else {
            wishCollectionViewModel.wishForProduct(ltkWithProduct.value.product) {
            }
        }
    }

    /** Skeleton of the screen: shown until the initial reveal of the saved products completes. */
    val skeletonState = FavoritesSkeletonState(isInitialFavoriteProductsRevealComplete)

    /** Whether the running search found saved products (NoResults = the empty search view). */
    val favoriteSearchHasResults: State<FavoriteSearchHasResults> = derivedStateOf {
        // Recomputed whenever showEmptySearchContent changes.
        if (showEmptySearchContent.value) FavoriteSearchHasResults.NoResults else FavoriteSearchHasResults.HasResults
    }

    /** The saved products the screen lists (the reactive [wishes]). */
    val productList: State<List<Wish>> = derivedStateOf { wishes.toList() }

    /** The app frame state of the home activity that shows this screen. */
    val appVM: LtkAppVM
        get() = requireNotNull(LtkAppVM.ltkAppState) { "There is no home activity" }

    /** Set when the list must be rebuilt from the chosen sort order (grouping) on next composition. */
    val rebuildFromGroupedBy: MutableState<Boolean> = mutableStateOf(false)

    /** Scroll state of the staggered grid form of the list. */
    val lazyStaggeredGridState = LazyStaggeredGridState()

    /**
     * Always "feed", the companion's TRACKING_NAME.
     */
    fun screenName(): String = trackingName

    /** Logs a "UI visible" event of this screen. */
    fun logUiVisible(trackingData: UiVisibleTrackingData) {
        // Forwards the event name and properties as given.
        Eventing.logEvent(trackingData.eventName, trackingData.properties)
    }

    companion object {
        const val TRACKING_NAME = "feed"

        /**
         * True only when all four conditions hold. For example, a blank query over an
         * already-loaded saved list with no explicit refresh returns true.
         */
        internal fun shouldSkipBlankSearchUpdate(
            query: String,
            activeQuery: String,
            hasFetchedVisibleWishes: Boolean,
            isExplicitRefresh: Boolean,
        ): Boolean {
            return !isExplicitRefresh &&
                query.isBlank() &&
                activeQuery.isBlank() &&
                hasFetchedVisibleWishes
        }
    }


    /** True while a search is active and the search paging meta names a next page. */
    fun hasMoreSearchData(): Boolean =
        favoritesSearchState.searchQuery.isNotEmpty() &&
            !favoriteProductsViewModel.meta?.next.isNullOrEmpty()

    /** A search left in the field (or still applied to the grid) is reset when the screen resumes. */
    fun shouldResetOnResume(): Boolean =
        favoritesSearchState.searchQuery.isNotEmpty() || favoriteProductsViewModel.searchQuery.isNotEmpty()

    /** Clears the search text and results and reloads the plain saved-products list. */
    fun resetSearchState() {
        // Clears the field text through the search state's method, which by its name leaves the
        // change handler untriggered.
        favoritesSearchState.clearSearchTextIgnoreChange()
        showEmptySearchContent.value = false
        // An explicit refresh with an empty query cannot be skipped. It takes the reload branch:
        // the repository search is cleared and the saved list is fetched fresh.
        fetchSearchData("", true)
    }
}
