/*
 * Shows the user's favorited products in a paginated list with pull-to-refresh, plus an
 * empty-state section with a horizontal carousel of recently shopped products. onViewCreated wires
 * observers, both lists, the empty-state text and the infinite scroll listener, then either only
 * logs a page view or clears the view model and starts a clean fetch. Every load goes through
 * fetchData, which checks for an attached context, an in-flight fetch and the network before
 * handing work to FavoriteProductsViewModel. Wish and unwish results from WishCollectionViewModel
 * come back through observers into FavoriteProductsViewModel, while reconnects and pull-to-refresh
 * re-enter fetchData.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.stringsAndImagesToSpannable
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.databinding.FavoriteProductsFragmentBinding
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FetchDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.IFavoritesFragment
import com.cyrorio.liketoknowit.feed.following.FollowingProductsAdapter
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.menutab.host.GroupItemDecoration
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publisher_flow.createpost.PostAndProductsItemDecoration
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ProductItemDecoration
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implements the delegate interfaces so the adapters and view models can call back into this
 * fragment; KoinComponent lets the view models be injected lazily with by inject().
 */
class FavoriteProductsFragment : BaseFragment(), TabFragmentDelegate, LifeCycleDelegate, ScrollToTopDelegate,
    FetchDelegate, BottomSheetDelegate, IFavoritesFragment, WishForProductDelegate, ShowProductCarouselDelegate,
    KoinComponent {

    /**
     * Kept so onDestroyView can drop the listener, which holds the layout manager and adapter.
     */
    private var infiniteScrollListener: InfiniteScrollListener<FavoriteProductsAdapter>? = null
    /**
     * Created on first access and then kept for the fragment instance's lifetime, so a recreated
     * view reattaches the same adapter and its items; the fragment fills both of its delegate
     * roles.
     */
    val adapter: FavoriteProductsAdapter by lazy {
        FavoriteProductsAdapter(this, this)
    }

    /**
     * Set true in fetchData just before the view model fetch starts; while it is true, further
     * fetchData calls return early.
     */
    override var isFetching = false
    override val trackingName: String?
        get() = TRACKING_NAME

    override val layoutResourceId: Int?
        get() {
        return 0
    }

    /**
     * Jumps without animation; the wish observer also calls it when the list is near the top.
     */
    override fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    internal val favoriteProductsViewModel: FavoriteProductsViewModel by inject()
    private val wishCollectionViewModel: WishCollectionViewModel by inject()
    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()

    override fun setDelegates(delegate: FavoritesContainerDelegate) {
        favoritesContainerDelegate = delegate
    }

    private var favoritesContainerDelegate: FavoritesContainerDelegate? = null

    /**
     * Mirrors the pull-to-refresh state set in onRefreshingStateChanged; requestDataRefresh does
     * nothing while it is true.
     */
    var isRefreshing = false
    /**
     * Set when fetchData runs before the fragment has a context.
     */
    @Volatile
    private var waitToFetchFeed = false
    private lateinit var binding: FavoriteProductsFragmentBinding

    /**
     * Becomes true after the first full setup in onViewCreated.
     */
    private var isInstantiated = false

    /**
     * binding is lateinit, so any method that touches it before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FavoriteProductsFragmentBinding.inflate(inflater, container, false)
        binding.viewModel = favoriteProductsViewModel
        return binding.root
    }

    /**
     * Example: the first view of a new instance has isInstantiated false, so the else branch
     * clears and fetches; the same instance returning from the back stack has no saved state and
     * isInstantiated true, so it only logs the page event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
        setRecyclerView()
        setNullDataViews()
        setNullDataRecyclerView()
        addOnScrollListener()
        // A fragment that was already set up and is not being restored keeps its data
        if (savedInstanceState == null && isInstantiated) {
            AmplitudeTrackingManager.logEvent("/page/favorites")
        } else {
            // Cleared before the clean fetch so stale items from an earlier view are not shown.
            favoriteProductsViewModel.clear()
            fetchData(true)
            isInstantiated = true
            paginateEventsThrough = 0
        }
    }

    /**
     * The last-item lambda reads itemCount at each call, so the decoration follows the adapter as
     * pages are appended.
     */
    private fun setRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.removeItemDecoration()
        binding.recyclerView.addItemDecoration(
            PostAndProductsItemDecoration(requireContext(), lastItemPosition = {adapter.itemCount - 1})
        )

        binding.pullToRefreshLayout.apply {
            setRefreshDrawable(PullToRefreshDrawable(context, this))
            setOnRefreshListener {
                requestDataRefresh()
            }
        }
    }

    private var rvAdapter: FollowingProductsAdapter? = null

    /**
     * Sets up the empty-state carousel with a horizontal layout and its own RecycledViewPool, so
     * its views are not shared with other lists; the fragment serves as all three of the adapter's
     * delegates.
     */
    private fun setNullDataRecyclerView() {
        rvAdapter = FollowingProductsAdapter()
        rvAdapter?.noExactSimilar = true
        rvAdapter?.showInfluencer = true
        rvAdapter?.setDelegates(this, this, this)
        val mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        binding.nullData.recentlyViewedRecyclerView.layoutManager = mLayoutManager
        binding.nullData.recentlyViewedRecyclerView.adapter = rvAdapter
        binding.nullData.recentlyViewedRecyclerView.addItemDecoration(ProductItemDecoration(resources))
        binding.nullData.recentlyViewedRecyclerView.setHasFixedSize(true)
        binding.nullData.recentlyViewedRecyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())
    }

    /**
     * Builds text that mixes string resources with an inline heart icon at 60 and 72 pixel bounds;
     * each null check lets a layout without that TextView skip it.
     */
    private fun setNullDataViews() {
        if (requireView().findViewById<View>(R.id.nullData)
                .findViewById<TextView>(R.id.shop_now_text) != null) {
            requireView().findViewById<View>(R.id.nullData)
                .findViewById<TextView>(R.id.shop_now_text).stringsAndImagesToSpannable(
                " ",
                Rect(0, 0, 60, 60),
                R.string.tap_the,
                R.drawable.ic_heart_empty_like_vector,
                R.string.on_products_to_get_notified
            )
        }
        if (requireView().findViewById<View>(R.id.nullData)
                .findViewById<TextView>(R.id.your_favorites) != null) {
            requireView().findViewById<View>(R.id.nullData)
                .findViewById<TextView>(R.id.your_favorites).stringsAndImagesToSpannable(
                " ",
                Rect(0, 0, 72, 72),
                R.string.reasons_to,
                R.drawable.ic_heart_empty_like_vector,
                R.string.your_favorites
            )
        }
    }

    /**
     * The server result arrives later through the wishSource observer in setObservers.
     */
    override fun wishForProduct(product: Product) {
        wishCollectionViewModel.wishForProduct(product)
    }

    /**
     * Tracking runs before the request; the result comes back through unWishSource.
     */
    override fun unWishForProduct(product: Product) {
        AmplitudeTrackingManager.incrementProperty("unwish-action", 1)
        AmplitudeTrackingManager.unWishForProduct(product.id)
        wishCollectionViewModel.unWishForProduct(product)
    }

    private var callingProductCardCarousel = false
    /**
     * Needs setNullDataRecyclerView to have run, because rvAdapter is read with !!. Sends every
     * carousel product, plus only their non-null ltk values, to whatever subscriber on MainBus
     * shows the card carousel.
     */
    override fun showProductCarousel(currentProduct: String?) {
        if (callingProductCardCarousel) {
            return
        }
        callingProductCardCarousel = true
        val productsList = Products()
        productsList.products = rvAdapter!!.products.map { it.product }
        val ltkList = rvAdapter!!.products.mapNotNull { it.ltk }
        val event = ShowProductCardCarouselEvent(
            productsList,
            currentProduct ?: "",
            ltkList,
            0,
            false
        )
        MainBus.sBus.post(event)
        callingProductCardCarousel = false
    }

    private fun RecyclerView.removeItemDecoration() {
        if (itemDecorationCount > 0) {
            for (i in 0 until itemDecorationCount) {
                if ((getItemDecorationAt(i) is GroupItemDecoration)) {
                    removeItemDecoration(getItemDecorationAt(i))
                }
            }
        }
    }

    /**
     * requestDataRefresh runs before isRefreshing is updated, so its guard sees the old value.
     * Example: going from false to true, the guard reads false, fetchData(true) runs, then
     * isRefreshing becomes true.
     */
    override fun onRefreshingStateChanged(newState: Boolean) {
        if (newState) {
            requestDataRefresh()
        }

        isRefreshing = newState
        binding.pullToRefreshLayout.setRefreshing(newState)
    }

    /**
     * Badge products are cleared even when the refresh itself is skipped.
     */
    override fun requestDataRefresh() {
        FavoritesBadgeData.clearProducts()
        if (isRefreshing) {
            return
        }
        fetchData(true)
    }

    /**
     * Clearing first keeps repeated calls, such as one per recreated view, from stacking
     * listeners.
     */
    fun addOnScrollListener() {
        binding.recyclerView.apply {
            clearOnScrollListeners()
            createNewScrollListener()
        }
    }

    /**
     * Adds a listener only when a layout manager is set. Example: at 20 items with
     * paginateEventsThrough 0, the event is logged and the counter becomes 20; another trigger at
     * 20 items fetches again without logging.
     */
    private fun RecyclerView.createNewScrollListener() {
        layoutManager?.let {
            val scrollListener = object : InfiniteScrollListener<FavoriteProductsAdapter>(it, this@FavoriteProductsFragment.adapter) {
                override fun onFetchMoreData() {
                    if (paginateEventsThrough < this@FavoriteProductsFragment.adapter.itemCount) {
                        paginateEventsThrough = this@FavoriteProductsFragment.adapter.itemCount
                        AmplitudeTrackingManager.logEvent("/page/favorites/products/paginate")
                    }
                    fetchData(false)
                }

                override fun shouldFetchMoreData(): Boolean {
                    // More pages are requested only while the last response's meta.next is
                    // non-empty.
                    return !favoriteProductsViewModel.meta?.next.isNullOrEmpty()
                }
            }
            infiniteScrollListener = scrollListener
            binding.recyclerView.addOnScrollListener(scrollListener)
        }
    }

    // Item count up to which a pagination event has already been logged
    internal var paginateEventsThrough: Int = 0

    /**
     * Returns 0 when there is no view, no recycler view, or no layout manager of that type.
     */
    internal fun getFirstVisibleItemPosition(): Int = (view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager as NpaLinearLayoutManager?)?.let {
        return@let if ((it.findFirstVisibleItemPosition()) != 0) it.findFirstVisibleItemPosition() else 0
    } ?: 0

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops at onDestroyView and is added
     * again for the next view.
     */
    private fun setObservers() {
        registerConnectionChange()
        wishCollectionViewModel.wishSource.observe(viewLifecycleOwner) { apiResponse ->
            if (apiResponse?.isSuccessful == true) {
                val item = apiResponse.data
                item?.wishes?.run {
                    // Only the first returned wish is used; an empty list ends the block.
                    val wishToAdd = firstOrNull() ?: return@run
                    favoriteProductsViewModel.wishForProducts(wishToAdd, lifeCycleDelegate()) {
                        var position = getFirstVisibleItemPosition()
                        // Keeps the list at the top when the user is within positions 0 to 3.
                        if (position <= 3) {
                            scrollToTop()
                        }
                    }
                }
            }
        }
        wishCollectionViewModel.unWishSource.observe(viewLifecycleOwner) { apiResponse ->
            if (apiResponse?.isSuccessful == true) {
                val item = apiResponse.data
                // The whole returned wish list is passed on.
                item?.wishes?.let {
                    favoriteProductsViewModel.unWishForProduct(it)
                }
            }
        }

        recentlyShoppedProductsViewModel.fetchResultSource
            .observe(viewLifecycleOwner) {
                // A null or empty result hides the carousel and its title instead of leaving an
                // empty row.
                if (rvAdapter != null) {
                    if (it.isNullOrEmpty()) {
                        binding.nullData.recentlyViewedTitle.visibility = View.GONE
                        binding.nullData.recentlyViewedRecyclerView.visibility = View.GONE
                    } else {
                        binding.nullData.recentlyViewedTitle.visibility = View.VISIBLE
                        binding.nullData.recentlyViewedRecyclerView.visibility = View.VISIBLE
                        rvAdapter?.products = it.toMutableList()
                    }
                }
            }
        // After a save, the favorites view model reloads recently shopped products.
        recentlyShoppedProductsViewModel.saveResultSource
            .observe(viewLifecycleOwner) {
                favoriteProductsViewModel.fetchRecentlyShopped()
            }
        // The wish sources are observed twice with the view lifecycle: once to update items, and
        // once to refresh bindings.
        wishCollectionViewModel.wishSource.observe(viewLifecycleOwner) {
            favoriteProductsViewModel.notifyChange()
        }
        wishCollectionViewModel.unWishSource.observe(viewLifecycleOwner) {
            favoriteProductsViewModel.notifyChange()
        }
    }

    /**
     * The pagination counter is reset on a refresh even if the fetch is then skipped.
     */
    fun fetchData(isRefresh: Boolean) {
        if (isRefresh) {
            paginateEventsThrough = 0
        }
        try {
            // requireContext throws IllegalStateException when the fragment is not attached; the
            // flag records the missed fetch.
            requireContext()
        } catch (e: IllegalStateException) {
            waitToFetchFeed = true
            return
        }
        if (isFetching) return
        // When offline, nothing is loaded and isFetching stays false, so a later fetch can run.
        if (NetworkUtilities.isOnline()) {
            // Set before the loader starts so a scroll-triggered call during the request returns
            // early.
            isFetching = true
            adapter.loader.startLoading()
            fetchWishes(isRefresh)
        }
    }

    /**
     * The refresh flag is passed on as isCleanFetch.
     */
    private fun fetchWishes(isCleanFetch: Boolean) {
        favoriteProductsViewModel.fetchData(isCleanFetch, lifeCycleDelegate())
    }

    /**
     * On reconnect during a refresh, the spinner is stopped and a clean fetch runs; otherwise the
     * next page is fetched. Passing false to onRefreshingStateChanged never triggers a refresh.
     */
    override fun onNetworkStateChanged(connected: Boolean) {
        super.onNetworkStateChanged(connected)
        if (connected) {
            if (isRefreshing) {
                onRefreshingStateChanged(false)
                fetchData(true)
            } else {
                fetchData(false)
            }
        } else {
            onRefreshingStateChanged(false)
        }
    }

    /**
     * Paired with onPause, so bus events reach the fragment only while it is resumed.
     */
    override fun onResume() {
        super.onResume()
        MainBus.sBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    /**
     * Released before the view goes away so the fragment does not keep the old layout manager.
     */
    override fun onDestroyView() {
        infiniteScrollListener = null
        super.onDestroyView()
    }

    override fun getLoader(): RecyclerViewLoader {
        return adapter.getLoader()
    }

    override fun getLifeCycleFragment(): FavoriteProductsFragment = this

    /**
     * Throws when the fragment is not attached, because a null activity cannot be cast to the
     * non-null type.
     */
    override fun getLifeCycleActivity(): FragmentActivity = activity as FragmentActivity

    override fun dismiss() {
        // EMPTY STATEMENT
    }

    override fun getLifeCycleOwner(): FavoriteProductsFragment = this

    /**
     * Falls back to the fragment itself when there is no view, because viewLifecycleOwner throws
     * without one.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner = if (view == null) {
            this
        } else {
            viewLifecycleOwner
        }

    override fun lifeCycleDelegate(): LifeCycleDelegate {
        return this
    }

    /**
     * Wraps the single wish in a list to match the view model's list form.
     */
    override fun unWishForProduct(wish: Wish) {
        favoriteProductsViewModel.unWishForProduct(listOf(wish))
    }
    companion object{
        /**
         * Returned by trackingName.
         */
        const val TRACKING_NAME = "feed"
        const val WHO_AM_I_ARG: String = "WHO_AM_I_ARG"


        /**
         * Stores whoAmI in the arguments bundle, which Android keeps when it recreates the
         * fragment.
         */
        fun newInstance(whoAmI: Int): FavoriteProductsFragment {
            val frag = FavoriteProductsFragment()
            frag.arguments = bundleOf(WHO_AM_I_ARG to whoAmI)
            return frag
        }
    }
}
