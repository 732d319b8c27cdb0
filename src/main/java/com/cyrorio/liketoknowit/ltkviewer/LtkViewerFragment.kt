/*
 * Shows one LTK post with its products, the publisher's profile header and follow button, and a
 * two-column grid of that publisher's other LTKs. When the view is created, fetchData loads the
 * post's products, then its wishes, then fills in the profile header and asks the view model for
 * more LTKs from the same publisher. Those results come back through LiveData observers, which
 * drop the viewed post and pass the rest to the adapter. viewerLtkWithPublisher is the state that
 * most methods read and change in place, usually under the adapter's SYNC_LOCK, before they launch
 * an adapter update on the lifecycle scope. A wish goes through productBeingWished: the product is
 * stored, existing wishes for its details id are queried, and the answer either opens a duplicate
 * alert or creates the wish.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.databinding.LtkViewerFragmentBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.influencercarousel.badges.InfluencerCarouselBadgeData
import com.cyrorio.liketoknowit.ltkviewer.followmore.FollowMoreFragment
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.ProductsDividerItemDecoration
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import common.extensions.KotlinExtensions.nullIfEmpty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Passed several times as a listener to LtkViewerAdapter, so the adapter calls back into the like,
 * wish and follow overrides below; Koin injects the followers repository and the database.
 */
class LtkViewerFragment : LtksFragment<LtkViewerAdapter>(), IVideoContent, KoinComponent {
    override val trackingName: String = TRACKING_NAME
    override val layoutResourceId = R.layout.ltk_viewer_fragment
    private val followersRepository: FollowersRepository by inject()

    /**
     * Built with trackingName and handed to the adapter, so the fragment and the adapter share one
     * VideoContent.
     */
    override val videoContent = VideoContent(trackingName)
    /**
     * Casts the base class binding, so it works only after onCreateView has assigned a
     * LtkViewerFragmentBinding.
     */
    private val listBinding get() = binding as LtkViewerFragmentBinding
    private val appDatabase: AppDatabase by inject()
    /**
     * Set on network reconnection; the next localResult emission calls notifyDataSetChanged once
     * and then clears it.
     */
    private var isForceFullRefresh = false
    /**
     * The post on screen. It stays null until getViewerOrInitLtkWithPublisher or fetchData fills
     * it, and likes, wishes and product loads then change it in place.
     */
    var viewerLtkWithPublisher: LtkWithPublisher? = null
    /**
     * Taken from ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME in handleArguments and sent with the
     * selectLtk tracking event.
     */
    private var productRetailerName = ""
    private var tagSuffix = ""
    /**
     * Created on first access, so isGiftGuide is read at that moment; Glide.with(this) ties image
     * loads to this fragment's lifecycle.
     */
    val ltkViewerAdapter by lazy {
        LtkViewerAdapter(isGiftGuide, this, this, this, this,
                activity ?: requireActivity(), Glide.with(this), this, videoContent)
    }
    internal val ltkViewerViewModel: LtkViewerViewModel by viewModels()
    private var firstLoad = true
    /**
     * Divider spacing comes from the dimen_small_8dp resource, read when the decoration is first
     * used.
     */
    override val itemDecoration: ProductsDividerItemDecoration by lazy { ProductsDividerItemDecoration(resources.getDimensionPixelOffset(R.dimen.dimen_small_8dp), 1) }

    /**
     * Each read builds a new two-column vertical staggered grid manager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() {
        return NpaStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * Points the base class at the same lazy instance, so both classes drive one adapter.
     */
    override val adapter by lazy { ltkViewerAdapter }
    /**
     * Always true, so the back callback is created enabled and each back press goes to leave().
     */
    private val backEnabled = true
    /**
     * When true, tracking reports the selection source as "product-card/pivot", ahead of the
     * search source.
     */
    private var fromProductPivot = false
    /**
     * Cleared in onCreateView and set at the end of onViewCreated, so it is true only once the
     * view setup has finished.
     */
    private var didOnViewCreated = false
    private var hasResumedOnce = false
    private var isInstantiated = false
    /**
     * Passed to the adapter and to tracking; the getter below resets it to false whenever it
     * builds the viewer LTK.
     */
    private var isGiftGuide = false
    private var _selectedLtkId: String? = null

    // Builds the viewer LTK from the arguments the first time it is needed
    val getViewerOrInitLtkWithPublisher: LtkWithPublisher
        get() = (viewerLtkWithPublisher ?: ((arguments?.getSerializable(ARG_LTK) as? LtkWithPublisher) ?: LtkWithPublisher()).also {
            // The also block runs only when viewerLtkWithPublisher is null. Products come from
            // ARG_PRODUCTS, keeping only Product entries, or else from the LTK's own list, or else
            // an empty list, so products is never null afterwards. For example, an argument list
            // holding two Products and one String gives two products.
            @Suppress("UNCHECKED_CAST")
            it.products = ((arguments?.getSerializable(ARG_PRODUCTS) as? List<*>)?.filterIsInstance<Product>()
                    ?: it.products ?: emptyList())
            isGiftGuide = false
            // Caches the result, so every later read returns this same instance instead of
            // deserializing again.
            viewerLtkWithPublisher = it
        })

    @Volatile
    private var isAddDuplicateAlertShown = false

    @Volatile
    private var isFollowMoreShown = false
    /**
     * Only read here; the Follow More panel opens only when this fragment reports that it has
     * recommendations.
     */
    internal var followMoreFragment: FollowMoreFragment? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps a pending wish across recreation under SAVED_PRODUCT; with nothing pending, the
        // key is removed so no stale product comes back.
        productBeingWished?.let {
            outState.putSerializable(SAVED_PRODUCT, it)
        } ?: outState.remove(SAVED_PRODUCT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on attach with viewOrLifeCycleOwner as the lifecycle owner, so the dispatcher
        // drops the callback when that owner is destroyed.
        addBackCallback()
    }

    private fun addBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(viewOrLifeCycleOwner, object : OnBackPressedCallback(backEnabled) {
            override fun handleOnBackPressed() {
                if (backEnabled) {
                    leave()
                } else {
                    remove()

                    leave()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the getter here builds the viewer LTK early, so view tracking gets the publisher
        // before any view exists.
        ViewTracking.setCurrentView(trackingName, getViewerOrInitLtkWithPublisher.publisher)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset so that, after the view is recreated, onViewCreated must run again before the flag
        // reads true.
        didOnViewCreated = false
        // Records a viewed date for the publisher's carousel badge, using an empty id when the
        // post has no publisher.
        InfluencerCarouselBadgeData.setViewedDate(getViewerOrInitLtkWithPublisher.publisher?.profile?.id ?: "")
        binding = LtkViewerFragmentBinding.inflate(inflater, container, false)
        listBinding.globalSearchToolbar.globalSearchView.searchSource = "LtkViewerFragment"
        return listBinding.root
    }

    private var isFetchingData = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "SingleLtkScreen")
        FS.unmask(view)
        // Observers are attached before fetchData so the first localResult emission is not missed.
        // The scroll listener is added after the fetch has started.
        setObservers()
        setListeners()
        fetchData()
        createOnScrollListener()
        didOnViewCreated = true
        // Called only after didOnViewCreated is true, so the adapter sees a finished setup.
        adapter.notifyViewCreated()
        processSearchBar()
        processFollowButton()
        stopLoading()
        isInstantiated = true
        // Lets grid children draw outside the RecyclerView's bounds.
        recyclerView?.clipChildren = false
        _selectedLtkId = null
    }

    private fun setListeners() {
        listBinding.navigationIcon.setOnClickListener {
            leave()
        }

        // Tapping the title opens the publisher's profile through a bus event; when a search is
        // active (level above -1), the search info is updated first.
        toolbarTitleField?.setOnClickListener {
            viewerLtkWithPublisher?.publisher?.let {
                if (SearchResultsInfo.level > -1) {
                    SearchResultsInfo.updateSearch()
                }
                MainBus.sBus.post(PublisherSelectedEvent(it))
            }
        }
    }

    private fun processSearchBar() {
        // The hint is wrapped in a small tag and parsed as HTML, and toString() then turns the
        // parsed text into a plain string for the search view.
        listBinding.globalSearchToolbar.globalSearchView.xmlViewState.searchHint.value = Html.fromHtml("<small>${getString(R.string.search_fashion_home_and_more)}</small>").toString()
    }

    private fun fetchData() {
        // Prevents overlapping loads. The flag is cleared only when the localResult observer
        // receives an emission, whether it succeeded or failed.
        if (isFetchingData) {
            return
        }
        isFetchingData = true
        // Each fetch that passes the guard logs a "pushed-to" navigation event.
        trackNavigation("pushed-to")
        viewerLtkWithPublisher = viewerLtkWithPublisher ?: getViewerOrInitLtkWithPublisher
        // Runs in order: products, then wishes, then the profile header, then the publisher's
        // other LTKs. fetchWishes calls its callback on failure too, so the grid still loads.
        fetchWishes {
            updateProfileInfo()
            fetchLtksForPublisher(viewerLtkWithPublisher)
        }
    }

    private fun processFollowButton() {
        val followButtonVM = listBinding.profileView.xmlViewState.followButtonVM
        // Keeps the follow button hidden until updateProfileInfo or setToolbarFollowButton shows
        // it with a publisher.
        followButtonVM.isFollowButtonVisible.value = false
        followButtonVM.showToolbarColorTreatment = true
        viewerLtkWithPublisher?.publisher?.let {
            followButtonVM.publisher.value = it
        }
    }

    override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean: Boolean) -> Unit) {
        super.followPublisher(publisher, page, lifeCycleScope, runWhenDone)
        val followMoreFragmentContainer = listBinding.followMoreFragmentContainer
        // Follow More appears at most once per fragment, and only if the container is not already
        // visible and the follow-more fragment has recommendations.
        if (followMoreFragmentContainer.visibility != View.VISIBLE && !isFollowMoreShown && followMoreFragment?.hasRecommendations == true) {
            EventTrackingManager.followMoreShow("Follow More", "Single LTK", publisher.profile.id,
                    getViewerOrInitLtkWithPublisher.ltk.id)
            // Cancels any running animation on the container before starting the new one.
            followMoreFragmentContainer.clearAnimation()
            followMoreFragmentContainer.visibility = View.VISIBLE
            // Set before the animation so a second follow during it cannot open the panel again.
            isFollowMoreShown = true
            followMoreFragmentContainer.animate()
                    .translationY(followMoreFragmentContainer.height.toFloat())
                    .setDuration(100)
                    .also {
                        Handler(Looper.getMainLooper()).postDelayed({
                            followMoreFragment?.setLoadedItems()
                        }, 100L)
                    }
        }
        // Always reports true to the caller, whatever the base follow did.
        runWhenDone(true)
    }

    override fun onDestroyView() {
        // Drops the scroll listener reference before the base class tears down the view.
        onScrollListener = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        SearchResultsInfo.updateOnDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        MainBus.sBus.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The bus is registered only while resumed, so bus events are not delivered to this
        // fragment while it is paused.
        MainBus.sBus.register(this)
        UIUtilities.hideSoftInputForView(requireContext())
        hasResumedOnce = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onViewCreated has already started a fetch, so the fetchData call inside
        // handleArguments returns early unless localResult has emitted in between.
        handleArguments()
    }

    private fun leave() {
        // Back navigation goes through the app-wide Backstack, not the fragment manager.
        Backstack.onAppBack()
    }

    private fun setObservers() {
        // Any change to the stored wishes is reconciled against the viewer's products in
        // onWishesChanged.
        wishCollectionViewModel.getAllWishes().observe(viewOrLifeCycleOwner) {
            onWishesChanged(it)
        }
        ltkViewerViewModel.localResult.observe(viewOrLifeCycleOwner) { observable ->
            isFetchingData = false
            if (isForceFullRefresh) {
                isForceFullRefresh = false
                ltkViewerAdapter.notifyDataSetChanged()
            }

            // A null or failed result only stops the loading spinner and leaves the grid as it is.
            if (observable == null || !observable.isSuccessful) {
                ltkViewerAdapter.stopLoading()
                return@observe
            }

            observable.data.let { data ->
                val publishers = (data as? ApiResponseListLtkWithPublisher)?.list?.nullIfEmpty()
                if (publishers == null) {
                    ltkViewerAdapter.stopLoading()
                    return@observe
                }
                // Removes the post on screen from its publisher's list; for ids A, B and C while B
                // is viewed, the grid gets A and C.
                val filtered = publishers.filter { !it.ltk.id.eq(viewerLtkWithPublisher?.ltk?.id) }
                ltkViewerAdapter.update(filtered)
            }
        }
        // A non-empty result means the pending product already has wishes, so the duplicate alert
        // opens unless one is already showing. An empty or null result creates the wish right
        // away, and makeWish ignores a null pending product.
        wishCollectionViewModel.wishesSource.observe(viewOrLifeCycleOwner) { wishes: List<Wish>? ->
            if (wishes != null && wishes.isNotEmpty()) {
                // The check runs on IO; showAddDuplicateWishAlert switches to Main itself before
                // it touches views.
                viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    productBeingWished?.let { product ->
                        if (!isAddDuplicateAlertShown) {
                            showAddDuplicateWishAlert(product)
                        }
                    }
                }
            } else {
                makeWish(productBeingWished)
            }
        }

        // A successful wish clears the pending product, so it is neither saved in instance state
        // nor wished again.
        lifecycleScope.launch {
            wishCollectionViewModel.wishState.collect { response ->
                if (response.isSuccessful) {
                    productBeingWished = null
                }
            }
        }

        lifecycleScope.launch {
            // Follow and unfollow events from the view model are passed to the base class
            // handlers.
            followerViewModel.follow.collect { publisher ->
                super.onPublisherFollowed(publisher)
            }
        }

        lifecycleScope.launch {
            followerViewModel.unfollow.collect { publisher ->
                super.onPublisherUnfollowed(publisher)
            }
        }
    }

    internal fun setToolbarFollowButton(publisher: Publisher) {
        // The follow button updates only if checkFollower calls back, which happens only on the
        // first load with a logged-in user.
        checkFollower(publisher) {
            viewerLtkWithPublisher?.publisher?.follower = publisher.follower
            listBinding.profileView.xmlViewState.followButtonVM.let {
                it.isFollowButtonVisible.value = true
                it.publisher.value = publisher
            }
        }
    }

    private fun checkFollower(publisher: Publisher, runAfter: () -> Unit) {
        // runAfter runs after a successful lookup that stores the follower, after an error, or
        // when the repository returns no request. It does not run when firstLoad is false or no
        // user is logged in.
        if (firstLoad && User.getCurrentUser()?.isLoggedIn == true) {
            followersRepository.getFollowerByUserIdRx(publisher.profile.id, User.getCurrentUser()?.userId ?: "")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeBy(
                            onError = {
                                Timber.e(it)
                                runAfter()
                            },
                            onSuccess = {
                                publisher.follower = it
                                runAfter()
                            }
                    )?.addTo(CompositeDisposable()) ?: runAfter()
        }
    }

    /**
     * On reconnection, the base class runs this block: it ends the refresh state, refreshes data,
     * clears the view model's meta, and flags a full refresh so the next result rebinds the whole
     * adapter.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            onRefreshingStateChanged(false)

            if (isConnected) {
                requestDataRefresh()

                ltkViewerViewModel.clearMeta()
                isForceFullRefresh = true
                fetchLtksForPublisher(getViewerOrInitLtkWithPublisher)
            }
        }
    }

    override fun requestDataRefresh() {
        // Goes ahead only when isOnlineOrToast returns true. It assumes productCardXState holds a
        // ProductCardXVM and hides that card first.
        if (NetworkUtilities.isOnlineOrToast()) {
            (ScreenNavigation.productCardXState.value as ProductCardXVM).hideProductCard()
            // Ignored while a refresh is already running.
            if (!isRefreshing) {
                super.requestDataRefresh()
                // Rebuilds a missing viewer LTK from the arguments and starts a fetch for it.
                if (viewerLtkWithPublisher == null) {
                    viewerLtkWithPublisher = getViewerOrInitLtkWithPublisher
                    fetchData()
                }

                // Applies the arguments again; its fetchData call is skipped while a fetch is in
                // flight.
                handleArguments()
            }
        }
    }

    /**
     * Observes the view model's wish list for the viewer's LTK. On success, it rebuilds ltkWishes
     * and matches wishes to products. In every case it then updates the adapter and calls
     * runWhenDone, and with no viewer it calls runWhenDone at once.
     */
    internal fun getWishesForLtk(runWhenDone: () -> Unit) {
        Timber.d("missingDetails: fetchWishes()")
        viewerLtkWithPublisher?.let { ltkWithPublisher ->
            ltkViewerViewModel.getWishListForLtk(ltkWithPublisher, viewOrLifeCycleOwner.lifecycleScope).observe(viewOrLifeCycleOwner) { result ->
                synchronized(ltkViewerAdapter.SYNC_LOCK) {
                    if (result?.isSuccessful == true) {
                        // A fresh list, so setProductWishes and setProductAndWish collect only
                        // this result's wishes before they are written to the database.
                        ltkWishes = mutableListOf()
                        result.data.let { wishes ->
                            Timber.d("noproducts: missingDetails: getWishesForLtk()")
                            setProductWishes(ltkWithPublisher, (wishes as? WishListMainDelta))
                        }
                    }

                    Timber.d("missingDetails: noproducts: productIds: getWishesForLtk() -> update/runWhenDone()")
                    // runWhenDone runs after the adapter update in the same coroutine, so the next
                    // step sees the updated adapter.
                    lifecycleScope.launch {
                        ltkViewerAdapter.update(viewerLtkWithPublisher)
                        runWhenDone()
                    }
                }
            }
        } ?: run {
            Timber.d("missingDetails: null viewerLtkWithPublisher, getWishesForLtk() -> runWhenDone()")
            runWhenDone()
        }
    }

    /**
     * Null until the first successful wish load; until then, the adds in setProductWishes and
     * setProductAndWish do nothing.
     */
    @Volatile
    private var ltkWishes: MutableList<Wish>? = null

    private fun setProductWishes(ltkWithPublisher: LtkWithPublisher, wishList: WishListMainDelta?) {
        // Each product's wish is cleared and then matched by product id, ignoring case, so product
        // "AbC" takes the wish whose productId is "abc". Products without a match get a
        // placeholder. All collected wishes are then written to the database.
        if (viewerLtkWithPublisher != null && ltkWithPublisher.products != null) {
            ltkWithPublisher.products?.forEach { product ->
                product.also {
                    it.wish = null
                    wishList?.wishes?.nullIfEmpty()?.firstOrNull { wish ->
                        product.id.equals(wish.productId, true)
                    }?.let { wish ->
                        it.wish = wish
                        ltkWishes?.add(wish)
                    }
                    setProductAndWish(it, ltkWithPublisher)
                }
            }

            activity?.also { _ ->
                ltkWishes?.toList()?.let { wishList ->
                    viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        appDatabase.wishListDao.insertAll(wishList)
                    }
                }
            }
        }
    }

    // Products without a wish get a placeholder wish marked as removed
    private fun setProductAndWish(product: Product, ltkWithPublisher: LtkWithPublisher) {
        // An existing wish is kept. A placeholder gets a random id, both dates set to now in API
        // format, and this LTK's and product's ids, and is added to ltkWishes so it is saved too.
        product.wish = product.wish ?: Wish().also {
            it.id = UUID.randomUUID().toString()
            it.removed = true
            it.dateWishedFor = DateFormatter.getFormattedDate(System.currentTimeMillis(), DateFormat.API_DATE_FORMAT)
            it.dateWishUpdated = it.dateWishedFor
            it.ltkId = ltkWithPublisher.ltk.id
            it.productId = product.id
            it.productDetailsId = product.productDetailsId
            ltkWishes?.add(it)
        }
    }

    @Volatile
    internal var productBeingWished: Product? = null

    override fun wishForProduct(product: Product) {
        productBeingWished = product
        // With no productDetailsId, no query runs, so wishesSource does not fire and the product
        // simply stays pending.
        product.productDetailsId?.let { productDetailsId ->
            wishCollectionViewModel.getWishesForProductDetailsId(productDetailsId)
        }
    }

    internal fun showAddDuplicateWishAlert(product: Product) {
        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            activity?.let { activity ->
                isAddDuplicateAlertShown = true
                val dialogView = layoutInflater.inflate(R.layout.duplicate_wish_alert_layout, null)
                listBinding.root.findViewById<RsGlideImageView>(R.id.product_image)?.also {
                    it.load(activity, product.imageUrl, product.id, false)
                    it.isClickable = false
                }

                val builder = AlertDialog.Builder(activity)
                builder.setView(dialogView)
                // "Add" wishes the product again anyway. "Cancel" removes the wish from the
                // matching product and clears the pending product.
                builder.setPositiveButton(R.string.add) { dialog, _ ->
                    makeWish(product)
                    dialog.dismiss()
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                    unDupe(product)
                    productBeingWished = null
                    dialog.dismiss()
                }
                // Not cancelable, so the dialog closes only through one of its two buttons, and
                // one of those two paths always runs.
                builder.setCancelable(false)
                val dialog = builder.create()
                dialog.setOnShowListener {
                    val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    // Button colors can only be set once the dialog is shown and its buttons
                    // exist.
                    positive.setTextColor(ContextCompat.getColor(activity, R.color.runway_system_red_500))

                    val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    negative.setTextColor(ContextCompat.getColor(activity, R.color.runway_text_color_text_stronger))
                }
                dialog.setOnDismissListener {
                    isAddDuplicateAlertShown = false
                }
                dialog.show()
            }
        }
    }

    internal fun makeWish(product: Product?) {
        if (product == null) {
            return
        }

        wishCollectionViewModel.wishForProduct(product)
    }

    /**
     * Clears the wish on the first viewer product equal to dupeProduct, then refreshes the
     * adapter. A product that is not in the list changes nothing but still triggers the refresh.
     */
    private fun unDupe(dupeProduct: Product) {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            viewerLtkWithPublisher?.products?.let { products ->
                for (product in products) {
                    if (product == dupeProduct) {
                        product.apply { wish = null }
                        break
                    }
                }
                Timber.d("noproducts: productIds: unDupe() -> update()")
                lifecycleScope.launch {
                    ltkViewerAdapter.update(viewerLtkWithPublisher)
                }
            }
        }
    }

    /**
     * Applies the arguments again under the adapter lock. The highlighted product id is null when
     * absent, and SAVED_PRODUCT brings back a pending wish.
     */
    fun handleArguments() {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            viewerLtkWithPublisher = getViewerOrInitLtkWithPublisher
            arguments?.also { args ->
                if (args.containsKey(ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME)) {
                    productRetailerName = args.getString(ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME, "")
                }

                adapter.setHighlightedProductId(args.getString(ARG_HIGHLIGHTED_PRODUCT_ID, null))

                if (args.containsKey(SAVED_PRODUCT)) {
                    productBeingWished = args.getSerializable(SAVED_PRODUCT) as? Product
                }

                tagSuffix = args.getString(ARG_TAG_SUFFIX, "") ?: ""

                fromProductPivot = args.getBoolean(FROM_PRODUCT_PIVOT, false)
            }

            // The getter never returns null, so this always reaches fetchData, which is skipped
            // while a fetch is in flight.
            viewerLtkWithPublisher?.also {
                fetchData()
            }
        }
    }

    private fun postUpdate(ltkWithPublisher: LtkWithPublisher?) {
        Timber.d("noproducts: productIds: postUpdate() -> update()")
        lifecycleScope.launch {
            ltkViewerAdapter.update(ltkWithPublisher)
        }
    }

    /**
     * Loads the viewer's products and then their wishes. runWhenDone is called on Main after a
     * failure, and right away when there is no viewer.
     */
    fun fetchWishes(runWhenDone: () -> Unit) {
        viewerLtkWithPublisher?.getProducts(this.viewOrLifeCycleOwner, null, callback = object : GetProductsCallback {
            override fun onSuccess() {
                viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    getWishesForLtk(runWhenDone)
                }
            }

            override fun onFailure() {
                viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    runWhenDone()
                }
            }
        }) ?: runWhenDone()
    }

    private fun getProducts(ltkWithPublisher: LtkWithPublisher) {
        // The adapter is refreshed with this LTK whether the product load succeeds or fails.
        ltkWithPublisher.getProducts(this.viewOrLifeCycleOwner, null, callback = object : GetProductsCallback {
            override fun onSuccess() {
                Timber.d("noproducts: fetchLtkWithPublisherData() onSuccess()")
                postUpdate(ltkWithPublisher)
            }

            override fun onFailure() {
                postUpdate(ltkWithPublisher)
            }
        })
    }

    private fun updateProfileInfo() {
        // Profile taps post the same publisher event as the title. The follow button is shown, and
        // this fragment becomes its follow delegate, so taps reach the followPublisher override.
        viewerLtkWithPublisher?.publisher?.also { publisher ->
            listBinding.profileView.xmlViewState.also { profileViewVM ->
                profileViewVM.onClick = {
                    if (SearchResultsInfo.level > -1) {
                        SearchResultsInfo.updateSearch()
                    }
                    MainBus.sBus.post(PublisherSelectedEvent(publisher))
                }
                profileViewVM.followButtonVM.let { followButtonVM ->
                    followButtonVM.isFollowButtonVisible.value = true
                    followButtonVM.publisher.value = publisher
                    followButtonVM.followPublisherLEGACYDelegate = this
                    followButtonVM.followEventSource = { TRACKING_NAME }
                    followButtonVM.reportTarget = ReportTarget.POST
                    followButtonVM.reportLtk = Ltk("unknown")
                }
            }
        }
    }

    override fun trackNavigation(type: String) {
        super.trackNavigation(type)
        // The aspect ratio is hero width divided by height, rounded half-up to three places. For
        // example, 2000 by 1500 gives "1.333". A missing width gives 0, and a missing height
        // divides by 1.
        if (viewerLtkWithPublisher != null) {
            val roundingDecimalFormat = DecimalFormat("#.###")
            roundingDecimalFormat.roundingMode = RoundingMode.HALF_UP
            val aspectRatio = roundingDecimalFormat.format((viewerLtkWithPublisher?.ltk?.heroImageWidth?.toFloat()
                    ?: 0.0F) / (viewerLtkWithPublisher?.ltk?.heroImageHeight?.toFloat() ?: 1.0F))

            // A product pivot wins over search as the selection source; otherwise no override is
            // sent.
            val ltkSelectionSourceOverride = when {
                fromProductPivot -> "product-card/pivot"
                SearchResultsInfo.fromSearch -> "ltk-search-results"
                else -> null
            }
            EventTrackingManager.selectLtk(viewerLtkWithPublisher, ltkSelectionSourceOverride, type, isGiftGuide, "", "",
                    0, aspectRatio, productRetailerName)
        }
    }

    internal fun fetchLtksForPublisher(ltkWithPublisher: LtkWithPublisher?) {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            // When offline, only the spinner is stopped. When online, the spinner starts through a
            // post to the RecyclerView's queue, and results come back through localResult.
            if (NetworkUtilities.isOnlineOrToast()) {
                recyclerView?.post { ltkViewerAdapter.startLoading() }
                ltkWithPublisher?.publisher?.let {
                    ltkViewerViewModel.fetchLtksByPublisher(it, viewOrLifeCycleOwner.lifecycleScope)
                }
            } else {
                recyclerView?.post { ltkViewerAdapter.stopLoading() }
            }
        }
    }

    override fun onLtkLiked(ltkWithPublisher: LtkWithPublisher) {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            // Copies the new like onto the viewer LTK and redraws it.
            viewerLtkWithPublisher?.like = ltkWithPublisher.like
            Timber.d("noproducts: productIds: onLtkLiked() -> update()")
            lifecycleScope.launch {
                ltkViewerAdapter.update(viewerLtkWithPublisher)
            }
        }
    }

    override fun onLtkUnliked(ltkWithPublisher: LtkWithPublisher) {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            super.onLtkUnliked(ltkWithPublisher)
        }
    }

    override fun onWishesChanged(wishes: List<Wish>?) {
        synchronized(ltkViewerAdapter.SYNC_LOCK) {
            var needsUpdate = false
            // Collects the wishes that match the viewer's products. For example, products P1 and
            // P2 with a wish only for P1 give [w1]. The callback then swaps in fetched products
            // and flags an update when any product is missing from the fetch or differs deeply.
            getProductsIfNeeded(viewerLtkWithPublisher?.products?.mapNotNull { product ->
                wishes?.firstOrNull { wish ->
                    wish.productId.eq(product.id)
                }
            } ?: emptyList()) { fetchedLtkWithPublisher ->
                needsUpdate = fetchedLtkWithPublisher != null
                if (!wishes.isNullOrEmpty() && viewerLtkWithPublisher?.products != null) {
                    viewerLtkWithPublisher?.let {
                        it.products = it.products?.map { product ->
                            val fetchedProduct = fetchedLtkWithPublisher?.products?.firstOrNull { p -> p.id.eq(product.id) }
                            if (fetchedProduct == null || !fetchedProduct.deepEquals(product)) {
                                needsUpdate = true
                            }
                            // A product that was not fetched stays as it was.
                            fetchedProduct ?: product
                        }
                    }
                }

                if (needsUpdate) {
                    Timber.d("noproducts: productIds: onWishesChanged() -> update()")
                    lifecycleScope.launch {
                        ltkViewerAdapter.update(viewerLtkWithPublisher)
                    }
                }
            }
        }
    }

    /**
     * Calls back with null when there are no wishes or when every wish already has product
     * details. Otherwise, it builds a temporary LTK from the wished product ids and loads them
     * with details.
     */
    private fun getProductsIfNeeded(wishes: List<Wish>, runWhenDone: (LtkWithPublisher?) -> Unit) {
        if (wishes.isEmpty()) {
            runWhenDone(null)
            return
        }

        // todo should really check if product detail hasnt expired
        if (wishes.all { it.product?.productDetails != null }) {
            runWhenDone(null)
            return
        }

        LtkWithPublisher(Ltk(productIds = wishes.map { it.productId })).also { nuLtkPublisher ->
            nuLtkPublisher.getProducts(viewOrLifeCycleOwner, null,
                    alsoGetProductDetails = true,
                    callback = object : GetProductsCallback {
                        override fun onSuccess() {
                            wishes.forEach {
                                // Each wish takes its fetched product when one matches and keeps
                                // its old product otherwise.
                                it.product = (nuLtkPublisher.products?.firstOrNull { product -> product.id.eq(it.productId) }
                                        ?: it.product)
                            }
                            runWhenDone(nuLtkPublisher)
                        }

                        override fun onFailure() {
                            runWhenDone(null)
                        }
                    })
        }
    }

    override fun onLikesLoaded(list: List<LtkWithPublisher>) {
        super.onLikesLoaded(list)
        var needsUpdate = false
        var loggedInLtkLiked = false
        // Checks run per item. With list [X, V] while viewing liked post V, item X clears the
        // like, then item V restores it from V. An empty list changes nothing.
        list.forEach { item ->
            item.ltk
            if (viewerLtkWithPublisher?.ltk?.id == item.ltk.id) {
                viewerLtkWithPublisher?.like = item.like
                loggedInLtkLiked = true
                needsUpdate = true
            }
            viewerLtkWithPublisher?.also {
                if (it.isLiked && !loggedInLtkLiked) {
                    it.like = null
                    needsUpdate = true
                }
            }
        }
        if (needsUpdate) {
            Timber.d("noproducts: productIds: onLikesLoaded() -> update()")
            lifecycleScope.launch {
                ltkViewerAdapter.update(viewerLtkWithPublisher)
            }
        }
    }

    private fun createOnScrollListener() {
        // Set up only when a layout manager exists; the listener is kept in onScrollListener so
        // onDestroyView can clear it.
        recyclerView?.layoutManager?.also {
            onScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Load more LTKs once the end of the list is reached
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        fetchLtksForPublisher(viewerLtkWithPublisher)
                    }
                }
            }
            onScrollListener?.also {
                recyclerView?.addOnScrollListener(it)
            }
        }
    }

    /**
     * This screen never shows the go-to-my-feed button.
     */
    override fun showGoToMyFeedButton() {}
    companion object {
        const val TRACKING_NAME = "single-ltk"
        const val FROM_PRODUCT_PIVOT = "FROM_PRODUCT_PIVOT"
        const val ARG_LTK = "LTK"
        const val ARG_PRODUCTS = "ARG_PRODUCTS"
        const val ARG_HIGHLIGHTED_PRODUCT_ID = "ARG_HIGHLIGHTED_PRODUCT_ID"
        const val ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME = "ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME"
        const val ARG_TAG_SUFFIX = "ARG_TAG_SUFFIX"
        const val ARG_SOURCE_INDEX = "ARG_SOURCE_INDEX"
        /**
         * Key written in onSaveInstanceState and read back from the arguments in handleArguments.
         */
        const val SAVED_PRODUCT = "SAVED_PRODUCT"

        fun newInstance(ltkWithPublisher: LtkWithPublisher): LtkViewerFragment {
            return newInstance(Bundle().apply {
                putSerializable(ARG_LTK, ltkWithPublisher)

                // Products are stored separately under ARG_PRODUCTS as well as inside the
                // serialized LTK.
                putSerializable(ARG_PRODUCTS, ltkWithPublisher.products?.toTypedArray())
            })
        }

        fun newInstance(arguments: Bundle): LtkViewerFragment {
            return LtkViewerFragment().apply {
                this.arguments = arguments
            }
        }

        fun newInstance(
                ltkWithPublisher: LtkWithPublisher, highlightedProductId: String, tagSuffix: String, fromProductPivot: Boolean, retailerDisplayName: String = ""): LtkViewerFragment {
            return newInstance(Bundle().apply {
                // Clears the products on the caller's own object before serializing it, so this
                // viewer starts with no products and loads them in fetchWishes.
                ltkWithPublisher.products = emptyList()
                putSerializable(ARG_LTK, ltkWithPublisher)
                putSerializable(ARG_PRODUCTS, ltkWithPublisher.products?.toTypedArray())
                putString(ARG_HIGHLIGHTED_PRODUCT_ID, highlightedProductId)
                putString(ARG_TAG_SUFFIX, tagSuffix)
                putBoolean(FROM_PRODUCT_PIVOT, fromProductPivot)
                putString(ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME, retailerDisplayName)
            })
        }
    }
}
