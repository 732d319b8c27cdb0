/*
 * Shows either the user's favorites list (when the collection id is empty) or one wish collection,
 * as a two-column grid with a VIEW and an EDIT mode. On first view creation it reads the
 * arguments, attaches observers to wishCollectionViewModel and starts a chain of requests. A
 * collection is fetched first, and its result triggers fetchWishes. The wishes result triggers
 * fetchLtks, and that result fills the adapter. Each step is gated by an askedToFetch flag and by
 * the shared timestamp, so late or foreign results are dropped. EDIT mode lets the user rename the
 * collection and select items; submitChanges applies both and returns to VIEW.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.ListWithPullToRefreshFragmentBinding
import com.cyrorio.liketoknowit.databinding.ToolbarLayoutBinding
import com.cyrorio.liketoknowit.databinding.WishCollectionDeleteLayoutBinding
import com.cyrorio.liketoknowit.databinding.WishCollectionMenuLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.wishcollection.api.DisplayName
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionDeletedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionLastItemRemovedEvent
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusTopImagesLegacy
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.component.get
import timber.log.Timber
import java.util.ArrayList
import java.util.Random

/**
 * This class is for multiple usages when viewing the Wish List and Wish Collections.
 */
class WishCollectionFragment : LtksFragment<WishCollectionAdapter>(), ShowProductCarouselDelegate {

    /**
     * Set only in getFragmentArguments from the WISH_COLLECTION_KEY argument. An empty string
     * means the favorites list and a non-empty one means a specific collection. Reading it before
     * then throws, which is why trackingName checks isInitialized first.
     */
    private lateinit var _wishCollectionId: String
    /**
     * Mirrors adapter.mode; within this class it is only ever assigned VIEW or EDIT, always
     * together with adapter.mode.
     */
    internal var mode: Mode = Mode.VIEW
    /**
     * One-shot flag so the influencer scroll nudge fires at most once; requestDataRefresh clears
     * it.
     */
    private var didScrollNudge: Boolean = false
    /**
     * Gate for the ltkResult observer: LTK results are applied only after this fragment asked for
     * them via fetchLtks.
     */
    private var askedToFetchLtks: Boolean = false
    /**
     * Gate for the result observer; clear() resets it, so wishes arriving after a clear are
     * ignored.
     */
    private var askedToFetchWishes: Boolean = false
    /**
     * Start time of the latest fetch chain. Wishes and LTK results whose own timestamp is older
     * are discarded. For example, with timestamp 1000 a response stamped 900 is ignored and one
     * stamped 1000 or later is accepted.
     */
    private var timestamp = SystemClock.elapsedRealtime()

    /**
     * For favorites this is the placeholder from setupWishListViewing; for a collection it is a
     * copy of the fetched one. Methods reached from the toolbar check isInitialized before using
     * it.
     */
    private lateinit var wishCollection: WishCollection
    /**
     * Passed in through newInstance; used only as a toolbar title fallback when wishCollection has
     * no display name.
     */
    private var sharedWishCollection: WishCollection? = null
    /**
     * The three animations are loaded in onActivityCreated and used by setViewEditHeaders, which
     * must therefore run after that point.
     */
    private lateinit var fadeOut: Animation
    private lateinit var fadeIn: Animation
    private lateinit var slideFromLeft: Animation
    /**
     * Cached result of ShareHash.isThisSharedWithMe. When true, onWishesChanged does nothing, the
     * adapter is told it shows a shared collection, and the edit option is hidden.
     */
    private var isThisASharedCollection: Boolean = false

    /**
     * Kept so onDestroyView can drop the reference; addOnScrollListener replaces it on each call.
     */
    private var scrollListener: ListenerWithSlopDetection<WishCollectionAdapter>? = null

    private val toastFactory: ToastFactory by inject()
    private val wishCollectionRepository: WishCollectionRepository by inject()
    val repo: Repo by inject()
    /**
     * Resolved with Koin's get() while the fragment is being constructed, unlike the lazy inject()
     * delegates above.
     */
    private val wishCollectionsViewerViewModel: WishCollectionsViewerViewModel = get()

    /**
     * Valid only after onCreateView has assigned binding; the cast fails if binding is any other
     * type.
     */
    private val listBinding get() = binding as ListWithPullToRefreshFragmentBinding

    /**
     * Throws if read before getFragmentArguments has run, because the backing field is lateinit.
     */
    val wishCollectionId: String
        get() {
            return _wishCollectionId
        }

    /**
     * EDIT takes precedence. TRACKING_NAME_FAVORITE and TRACKING_NAME_COLLECTION hold the same
     * path, so outside EDIT both branches yield "/page/favorite".
     */
    override val trackingName: String
        get() = when {
            mode == Mode.EDIT -> {
                TRACKING_NAME_EDIT
            }
            this::_wishCollectionId.isInitialized && _wishCollectionId.isNotEmpty() -> {
                TRACKING_NAME_COLLECTION
            }
            else -> TRACKING_NAME_FAVORITE
        }

    override val layoutResourceId = R.layout.list_with_pull_to_refresh_fragment

    /**
     * Built on first use, with the two margin dimensions as pixel offsets and COLUMN_COUNT
     * columns.
     */
    override val itemDecoration by lazy {
        GridItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.wish_collection_horizontal_margin),
            resources.getDimensionPixelOffset(R.dimen.wish_collection_vertical_margin),
            false,
            COLUMN_COUNT
        )
    }

    /**
     * setAdapter is idempotent, so reading adapter before onActivityCreated still builds the
     * single WishCollectionAdapter instance.
     */
    override val adapter: WishCollectionAdapter by lazy {
        setAdapter()
        wishCollectionAdapter
    }

    /**
     * A getter, not a stored value: every read creates a new NpaGridLayoutManager with its own
     * span lookup.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() =
            NpaGridLayoutManager(
                activity,
                COLUMN_COUNT,
                GridLayoutManager.VERTICAL,
                false
            ).apply {
                // The lookup goes through the lazy adapter property, so the span of each row
                // depends on the adapter's view type for that position.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // view type 4 takes one column, the full-width types take both
                        return when (adapter.getItemViewType(position)) {
                            4 -> 1
                            // Type 6 gets the same full width as -1, EMPTY_VIEW_TYPE and 5; any
                            // unlisted type falls through to -1.
                            6 -> 2
                            -1, LtksAdapter.EMPTY_VIEW_TYPE, 5 -> 2
                            else -> -1
                        }
                    }
                }
            }

    private lateinit var wishCollectionAdapter: WishCollectionAdapter
    /**
     * Guard for setAdapter so the adapter is created once, whichever of onActivityCreated or the
     * lazy adapter property runs first.
     */
    private var areTheySet: Boolean = false

    /**
     * Set true at the end of the first full onViewCreated; isFragmentStillAlive uses it to detect
     * a view rebuilt for an already loaded fragment.
     */
    private var isFragmentAlreadyLoaded = false
    /**
     * Set on a back-stack return so the collectionResult observer skips exactly one emission and
     * then resets it.
     */
    private var isFromBackStack: Boolean = false
    /**
     * Becomes true only in the fetchWishCollection callback; until then collectionResult emissions
     * clear the adapter instead of being applied.
     */
    private var askedToFetchCollection = false

    /**
     * Resets both fetch gates before clearing, so wishes or LTK results still in flight are not
     * shown afterwards.
     */
    fun clear() {
        askedToFetchLtks = false
        askedToFetchWishes = false
        adapter.clear()
    }

    /**
     * Builds the adapter before calling super, so it already exists when the parent setup runs.
     * The animations and tracking follow.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setAdapter()
        super.onActivityCreated(savedInstanceState)
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        slideFromLeft = AnimationUtils.loadAnimation(context, R.anim.slide_from_left)
        ViewTracking.setCurrentView(trackingName)
        logTrackingName(trackingName)
    }

    /**
     * EDIT is reported through EventTrackingManager with the collection's name and id, which
     * requires wishCollection to be initialized; every other name is logged as a plain action.
     */
    private fun logTrackingName(trackingName: String) {
        when (trackingName) {
            TRACKING_NAME_EDIT -> EventTrackingManager.wishCollectionEdit(wishCollection.displayName, _wishCollectionId)
            else -> Eventing.logEventAction(trackingName)
        }
    }

    /**
     * Stores the inflated binding for listBinding and tags the embedded search view with this
     * screen as its search source.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ListWithPullToRefreshFragmentBinding.inflate(inflater, container, false)
        listBinding.globalSearchToolbar.globalSearchView.searchSource = "WishCollectionFragment"
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // make sure the mode and adapter mode are in sync.
        mode = Mode.VIEW
        // Resetting to VIEW here means a view rebuilt while editing comes back in view mode.
        this.adapter.mode = mode

        super.onViewCreated(view, savedInstanceState)

        // A back-stack return rewires listeners and observers in isFragmentStillAlive and keeps
        // the already loaded data, so no new fetch is started.
        if (isFragmentStillAlive(savedInstanceState)) {
            stopLoading()
            return
        }
        // initialize reads the arguments, so it must run before setAdapterInfo and the isViewing
        // checks below use the id.
        initialize()
        setAdapterInfo()

        // Replaces the global search toolbar with this screen's own toolbar.
        listBinding.globalSearchToolbar.root.visibility = View.GONE
        listBinding.toolbarInclude.root.visibility = View.VISIBLE
        toolbar?.visibility = View.VISIBLE

        // Favorites skip the collection request and go straight to fetching wishes. A collection
        // is fetched first, and the collectionResult observer then starts the wishes fetch.
        if (isViewingWishList) {
            setupWishListViewing()
            wishCollectionViewModel.wishCollectionId = wishCollectionId
            // The timestamp and the gate flag are set before the request so its response passes
            // the checks in the result observer.
            timestamp = SystemClock.elapsedRealtime()
            askedToFetchWishes= true
            fetchWishes(true)
        } else {
            fetchWishCollection()
        }
    }

    /**
     * Casts the adapter on every read, so WishCollectionAdapter must implement
     * WishCollectionDelegate.
     */
    private val wishCollectionDelegate: WishCollectionDelegate
        get() = adapter as WishCollectionDelegate

    /**
     * Both views throw if _wishCollectionId has not been set by getFragmentArguments.
     */
    private val isViewingWishCollection: Boolean
        get() = _wishCollectionId.isNotEmpty()

    private val isViewingWishList: Boolean
        get() = _wishCollectionId.isEmpty()

    /**
     * Runs once thanks to areTheySet. The fragment is passed for five parameters and the last one;
     * the activity cast throws if the fragment is not attached.
     */
    private fun setAdapter() {
        if (!areTheySet) {
            areTheySet = true
            val requireActivity = activity as Context
            val requestManager = Glide.with(this)
            wishCollectionAdapter = WishCollectionAdapter(
                this,
                this,
                this,
                this,
                this,
                wishCollectionRepository,
                requireActivity,
                requestManager,
                this
            )
        }
    }

    /**
     * Removes from the adapter every displayed item whose product id matches a productId in
     * wishes. For example, with products A, B and C shown and wishes [B], removeWishes([B]) is
     * called. A product matching two wishes is collected twice. With null or empty wishes, the
     * empty state is shown only when nothing is displayed. Nothing happens for shared collections
     * or when recyclerView is null.
     */
    override fun onWishesChanged(wishes: List<Wish>?) {
        if (recyclerView != null) {
            if (!isThisASharedCollection) {
                // Works on a copy of the delegate's list rather than on the list itself.
                val previousLtks: MutableList<LtkWithProduct> = ArrayList()
                previousLtks.addAll(wishCollectionDelegate.ltksWithProduct)
                val ltksWithProducts: MutableList<LtkWithProduct> = ArrayList()
                if (wishes != null && wishes.isNotEmpty()) {
                    for (wish in wishes) {
                        for (ltkWithProduct in previousLtks) {
                            if (wish.productId.eq(ltkWithProduct.product.id)) {
                                ltksWithProducts.add(ltkWithProduct)
                            }
                        }
                    }
                    if (ltksWithProducts.isNotEmpty()) {
                        previousLtks.removeAll(ltksWithProducts)
                        adapter.removeWishes(ltksWithProducts)
                    }
                } else {
                    if (previousLtks.isEmpty()) {
                        adapter.showNoWishes()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        scrollListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        ViewTracking.setCurrentView(trackingName)
        logTrackingName(trackingName)
    }

    /**
     * Mirrors the refresh state into the adapter's loading indicator before letting the parent
     * update the pull-to-refresh UI.
     */
    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            adapter.startLoading()
        } else {
            adapter.stopLoading()
        }
        super.onRefreshingStateChanged(isRefreshing)
    }

    /**
     * Returns false, leaving the click unhandled, until a collection or placeholder exists. The
     * Done item submits the edits and any other item opens the options dialog. The action-sheet
     * event is logged for every handled click.
     */
    fun onMenuItemClicked(item: MenuItem): Boolean {
        if (!this::wishCollection.isInitialized) {
            return false
        }
        Eventing.logEventAction("/wish-collection/action-sheet/present")
        if (item.itemId == R.id.action_done_editing_wish_collection) {
            submitChanges()
        } else {
            showOptionsMenuDialog()
            EventTrackingManager.favoriteMyListEvent("/page/favorites/my-lists/list-cell/kebab-menu", wishCollection)
        }
        return true
    }

    /**
     * Order matters: arguments are read first because initToolbar and the observers depend on the
     * id. The loading state is switched on here and later cleared by the result paths.
     */
    private fun initialize() {
        askedToFetchLtks = false
        askedToFetchCollection = false
        getFragmentArguments()
        addOnScrollListener()
        setObservers()
        onRefreshingStateChanged(true)
        SyncHelper.clearSyncTime(3)
        listBinding.boundaryLine.visibility = View.VISIBLE
        recyclerView?.clipChildren = false

        // Pressing Enter in the name field behaves like tapping Done.
        listBinding.editDisplayNameInput
            .setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitChanges()
                    true
                } else {
                    false
                }
            }

        initToolbar()
    }

    /**
     * The name is read and the selections are removed before changeMode switches to VIEW, which
     * hides the input and rebinds the adapter in the new mode.
     */
    private fun submitChanges() {
        clearAnimations()
        activity?.let { UIUtilities.hideSoftInputForView(it) }
        setEditedName()
        removeWishes()
        changeMode(Mode.VIEW)
    }

    /**
     * Recomputes and caches the shared flag; called once the fetched collection is available.
     */
    private fun isThisASharedCollection(): Boolean {
        isThisASharedCollection = ShareHash.isThisSharedWithMe(wishCollection)
        return isThisASharedCollection
    }

    /**
     * Builds a placeholder collection with an empty id and the localized default name as both
     * names, so title and menu code work for favorites without a fetch.
     */
    private fun setupWishListViewing() {
        val defaultName = resources.getString(R.string.your_favorite_products)
        wishCollection = WishCollection("", defaultName, defaultName, -1, "", "", "", "", "", 0L, 0L)
        isThisASharedCollection = false
        setToolbarTitle()
    }

    /**
     * A missing id becomes "", which selects the favorites view. The viewer key is removed here,
     * so a later view rebuild without saved state counts as a back-stack return. A missing or
     * non-WishCollection value gives null for sharedWishCollection.
     */
    private fun getFragmentArguments() {
        _wishCollectionId = arguments?.getString(WISH_COLLECTION_KEY) ?: ""
        arguments?.remove(WISH_COLLECTION_FROM_VIEWER_KEY)
        sharedWishCollection = arguments?.getSerializable(SHARED_WISH_COLLECTION_KEY) as? WishCollection
    }

    /**
     * Returns true only when the view is rebuilt with no saved state for an instance that already
     * loaded and whose viewer key is gone. In that case it rewires listeners, observers and the
     * toolbar and marks the back-stack return. Otherwise it records that the fragment has loaded
     * and returns false so the full setup runs.
     */
    private fun isFragmentStillAlive(savedInstanceState: Bundle?): Boolean {
        if ((savedInstanceState == null) && isFragmentAlreadyLoaded) {
            val navigateToWishCollection = arguments?.getString(WISH_COLLECTION_FROM_VIEWER_KEY)
            if ((navigateToWishCollection == null)) {
                // fragment still alive
                // know that we're from the back stack
                isFromBackStack = true
                askedToFetchLtks = false
                addOnScrollListener()
                setObservers()
                initToolbar()
                setToolbarTitle()
                return true // bail out but consider this fragment alive
            }
        }
        isFragmentAlreadyLoaded = true
        return false // continue
    }

    /**
     * Clears the menu, then inflates the edit menu in EDIT or the view menu for a collection;
     * favorites in VIEW get no menu. The Done item is recolored only if its view is found. Back
     * navigation always goes through Backstack.onAppBack.
     */
    override fun initToolbar() {
        val toolbarInclude: ToolbarLayoutBinding = listBinding.toolbarInclude
        toolbarInclude.root.visibility = View.VISIBLE
        toolbarInclude.toolbar.menu?.clear()
        if (mode == Mode.EDIT) {
            toolbarInclude.toolbar.inflateMenu(R.menu.wish_collection_edit_menu)
            val editMenu = toolbarInclude.toolbar.findViewById<TextView>(R.id.action_done_editing_wish_collection)
            if (editMenu != null) {
                editMenu.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.runway_text_link_default
                    )
                )
            }
        } else if (isViewingWishCollection) {
            toolbarInclude.toolbar.inflateMenu(R.menu.wish_collection_view_menu)
        }
        toolbarInclude.toolbar.setOnMenuItemClickListener(this::onMenuItemClicked)
        toolbarInclude.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbarInclude.toolbar.setNavigationOnClickListener {
            Backstack.onAppBack()
        }
    }

    /**
     * Called again after the collection loads, because the shared flag is only known once
     * wishCollection has been fetched.
     */
    private fun setAdapterInfo() {
        adapter.wishCollectionId = _wishCollectionId
        adapter.isViewingSharedCollection = isThisASharedCollection

        wishCollectionViewModel.setAdapter(adapter)
    }

    /**
     * Clears the gate before requesting; the callback opens it. Uses the activity's lifecycleScope
     * while attached and viewOrLifeCycleOwner's scope otherwise.
     */
    private fun fetchWishCollection() {
        askedToFetchCollection = false
        wishCollectionViewModel.fetchWishCollection(_wishCollectionId, scope = (activity ?: viewOrLifeCycleOwner).lifecycleScope){
            askedToFetchCollection = true
        }
    }

    /**
     * The three observers form the fetch chain: collection, then wishes, then LTKs. Each accepts
     * only results it asked for and whose id and timestamp match.
     */
    private fun setObservers() {
        wishCollectionViewModel.collectionResult.observe(viewOrLifeCycleOwner) {
            if (!isFromBackStack) { // we may set this variable in the fragment setup flow
                // The id check ignores case, and a successful result for another id is silently
                // dropped.
                if (askedToFetchCollection) {
                    if (it.isSuccessful && it.data?.wishCollection != null) {
                        val collection = it.data.wishCollection ?: return@observe
                        if (collection.id.equals(_wishCollectionId, ignoreCase = true)) {
                            wishCollection = collection.copy()
                            isThisASharedCollection()
                            setAdapterInfo()
                            setToolbarTitle()
                            setViewEditHeaders()
                            // A new timestamp makes any wishes result from an earlier chain stale
                            // before the new fetch starts.
                            timestamp = SystemClock.elapsedRealtime()
                            askedToFetchWishes = true
                            fetchWishes(true)
                        }
                    } else if (it.apiError != null && it.apiError.errorCode.contains("duplicate")) {
                        onRefreshingStateChanged(false)
                        toastFactory.showMessage(R.string.you_already_have_a_wishlist_with_that_name)
                    } else {
                        onRefreshingStateChanged(false)
                        toastFactory.showMessage(R.string.unable_to_save_list)
                    }
                } else {
                    adapter.clear()
                }
            } else {
                isFromBackStack = false // reset
            }
        }

        // listen to wishes
        wishCollectionViewModel.result.observe(viewOrLifeCycleOwner) {
            if (it.isSuccessful && it.data != null) {
                // A null referenceId becomes "", which matches only the favorites view. For
                // example, a favorites response with referenceId null is accepted, but the same
                // response is ignored for a collection id.
                if (askedToFetchWishes && (it.data.timestamp >= timestamp)) {
                    val collectionId = it.data.referenceId ?: ""
                    if (collectionId.equals(_wishCollectionId, ignoreCase = true)) {
                        val wishes = it.data.wishes ?: ArrayList<Wish>()
                        // if no data is processed, we won't make another call
                        if (!adapter.processedNoData(wishes)) {
                            askedToFetchLtks = true
                            fetchLtks(wishes)
                        }
                    }
                }
            } else {
                // Any failed wishes result empties the grid.
                adapter.update(emptyList(), emptyList(), false)
            }
        }

        // listen to LTKs
        wishCollectionViewModel.ltkResult.observe(viewOrLifeCycleOwner) {
            // Uses the same gate and timestamp rule as the wishes observer; failed LTK results are
            // ignored here rather than clearing the grid.
            if (it.isSuccessful &&
                (it.data != null) &&
                askedToFetchLtks &&
                (it.data.mTimestamp >= timestamp)
            ) {
                val ltks = it.data.ltks ?: emptyList()
                val wishes = it.data.wishes
                adapter.update(ltks, wishes ?: emptyList(), it.data.mAddingWish)
                val list = it.data.ltks ?: emptyList()
                // Influencer statistics are requested for the same LTK list, with an empty
                // completion callback.
                wishCollectionViewModel.fetchInfluencersWithStatisticsRx(list) { }
            }
        }
    }

    /**
     * Builds an LTK id array parallel to wishes, with a null ltkId becoming "". For example,
     * wishes with ltkIds "a" and null give ["a", ""]. An empty list makes no request and just
     * stops the loading indicator.
     */
    private fun fetchLtks(wishes: List<Wish>) {
        if (wishes.isNotEmpty()) {
            val ltkIds = Array(wishes.size) { "" }
            var i = 0
            for (wish in wishes) {
                ltkIds[i++] = wish.ltkId ?: ""
            }
            wishCollectionViewModel.fetchLtksRx(_wishCollectionId, ltkIds, wishes)
        } else {
            adapter.stopLoading()
        }
    }

    /**
     * The disclaimer shows only when the flag is on, the screen is in VIEW mode and wishesCount is
     * above zero, with null counted as 0. Because setToolbarTitle calls this, every title refresh
     * re-evaluates it.
     */
    private fun showPaidDisclaimer() {
        if (ABTest.removeMPCFromWishlists && mode == Mode.VIEW) {
            val wishesCount = wishCollection.wishesCount ?: 0
            if (wishesCount > 0) {
                listBinding.paidLinksDisclaimerForWishlist.visibility = View.VISIBLE
                listBinding.paidLinksDisclaimerForWishlist.text = resources.getString(R.string.paid_links_in_wishlist)
            } else {
                listBinding.paidLinksDisclaimerForWishlist.visibility = View.GONE
            }
        } else {
            listBinding.paidLinksDisclaimerForWishlist.visibility = View.GONE
        }
    }

    /**
     * Hands the parent its own block: the block ends the refresh indicator and, when connected,
     * starts a refresh.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            onRefreshingStateChanged(false)
            if (isConnected) {
                requestDataRefresh()
            }
        }
    }

    /**
     * If the entered name equals the current one, it returns before any request or tracking.
     * Otherwise the new name is emitted to repository listeners as an UPDATE on the IO dispatcher
     * and sent to the server through updateWishCollection. The tracked view is set to the name
     * editor and then restored. In the random fallback, rem keeps the sign, so the suffix lies
     * between -998 and 998.
     */
    private fun setEditedName() {
        val displayName = listBinding.editDisplayNameInput.text?.toString()
            ?: wishCollection.displayName
            ?: "Unknown Name ${Random().nextInt().rem(999)}"

        if (displayName == wishCollection.displayName) return

        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            wishCollection.displayName = displayName
            wishCollectionRepository.wishCollectionModified.emit(
                listOf(
                    WishCollectionRepository.Crud.UPDATE to WishCollectionRepository
                        .WishWishList("", wishCollection)
                )
            )
        }
        ViewTracking.setCurrentView("/page/list-name-editor")
        Eventing.logEventAction("/page/list-name-editor")
        Eventing.logEventAction("/wish-collection/action-sheet/edit-name")
        wishCollectionViewModel.updateWishCollection(_wishCollectionId, DisplayName(displayName))
        ViewTracking.setCurrentView(trackingName)
    }

    /**
     * Returns without changes when offline. Each selected key found in the adapter is deleted from
     * the collection, or unwished for favorites, and then dropped from a copy of the selection map
     * and from adapter.wishList. The count is reduced by the number removed, so 5 wishes with 2
     * removed leaves 3.
     */
    private fun removeWishes() {
        if (!NetworkUtilities.isOnlineOrToast()) return
        val isSelectedMap = adapter.isSelectedMap.toMutableMap()
        val idsToRemove = ArrayList<String>()
        for (key in isSelectedMap.keys) {
            // In a collection, an item whose product carries no wish is still removed locally even
            // though no delete request is sent.
            if (isSelectedMap[key] == true) {
                val ltkWithProduct = adapter.getWish(key)
                if (ltkWithProduct != null) {
                    if (isViewingWishCollection) {
                        //  delete the wish from the wishCollection
                        ltkWithProduct.product.wish?.let { deleteWishFromCollection(it) }
                    } else {
                        //  delete the wish from the favorite list
                        wishCollectionViewModel.unWishForProduct(ltkWithProduct.product)
                    }
                    idsToRemove.add(key)
                }
            }
        }
        if (idsToRemove.isNotEmpty()) {
            for (id in idsToRemove) {
                isSelectedMap.remove(id)
                (adapter.wishList as MutableCollection<LtkWithProduct?>).remove(adapter.getWish(id))
            }
            adapter.setSelectedMap(isSelectedMap)
            wishCollection.wishesCount = (wishCollection.wishesCount?:0) - idsToRemove.size

            // The map also holds unselected entries set to false, so the event fires only when
            // every entry was selected and removed.
            if (isSelectedMap.isEmpty()) {
                MainBus.sBus.post(WishCollectionLastItemRemovedEvent(_wishCollectionId))
            }
        }
    }

    /**
     * Sends the delete request, logs success through an observer and emits DELETE_FROM on the IO
     * dispatcher so repository listeners can update.
     */
    private fun deleteWishFromCollection(wish: Wish) {
        wishCollectionViewModel.deleteWishFromCollection(_wishCollectionId, wish)
        wishCollectionViewModel.deleteWishFromCollectionResult.observe(viewOrLifeCycleOwner) {
            if (it.isSuccessful) {
                Timber.d("coll: deleted wish from wish collection")
            }
        }
        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            wishCollectionRepository.wishCollectionModified.emit(
                listOf(
                    WishCollectionRepository.Crud.DELETE_FROM to WishCollectionRepository
                        .WishWishList(wish, wishCollectionId)
                )
            )
        }
    }

    /**
     * Share appears only for a collection whose wishesCount and adapter recordCount are both above
     * zero. Edit is hidden for favorites and shared collections, and Delete is hidden for
     * favorites. Cancel returns to VIEW. The later setCancelable(true) overrides the builder's
     * false, so the dialog ends up cancelable.
     */
    private fun showOptionsMenuDialog() {
        activity?.let { activity ->
            ScreenNavigation.productCardXState.value.hideProductCard()
            val optionsLayout = WishCollectionMenuLayoutBinding.inflate(activity.layoutInflater)
            val menuDialogBuilder = AlertDialog.Builder(activity)
            menuDialogBuilder
                .setView(optionsLayout.root)
                .setCancelable(false)
            val menuDialog = menuDialogBuilder.create()

            optionsLayout.wishCollectionName.text = wishCollection.displayName

            if (isViewingWishCollection && ((wishCollection.wishesCount ?: 0) > 0) && (adapter.recordCount > 0)) {
                optionsLayout.shareButton.setOnClickListener {
                    // Without a shareHash, the tap shares nothing but still logs the event and
                    // dismisses the dialog.
                    wishCollection.shareHash?.let {
                        WishCollectionPlusTopImagesLegacy(wishCollection).let { apiResponseItem ->
                            context?.let { context ->
                                wishCollectionsViewerViewModel.shareCollection(
                                    context,
                                    apiResponseItem,
                                    it,
                                    this,
                                    "presented",
                                    wishCollection.displayName ?: ""
                                )
                            }
                        }
                    }
                    EventTrackingManager.favoriteMyListEvent("/page/favorites/my-lists/list-cell/kebab-menu/share-list/start", wishCollection)
                    menuDialog.dismiss()
                }
            } else {
                optionsLayout.shareButton.visibility = View.GONE
            }

            if (!isViewingWishCollection || isThisASharedCollection) {
                optionsLayout.editCollection.visibility = View.GONE
            } else {
                optionsLayout.editCollection.setOnClickListener {
                    changeMode(Mode.EDIT)
                    menuDialog.dismiss()
                }
            }

            if (!isViewingWishCollection) {
                optionsLayout.deleteCollection.visibility = View.GONE
            } else {
                optionsLayout.deleteCollection.setOnClickListener {
                    showDeleteCollectionDialog()
                    menuDialog.dismiss()
                }
            }
            optionsLayout.cancel.setOnClickListener {
                changeMode(Mode.VIEW)
                menuDialog.dismiss()
            }

            menuDialog.setCancelable(true)
            menuDialog.show()
        }
    }

    /**
     * Asks for confirmation before deleting. Each listener is attached only if its view is found
     * in the inflated layout. Cancel also returns to VIEW.
     */
    private fun showDeleteCollectionDialog() {
        activity?.let { activity ->
            ScreenNavigation.productCardXState.value.hideProductCard()
            EventTrackingManager.favoriteMyListEvent("/page/favorites/my-lists/list-cell/kebab-menu/delete-list", wishCollection)
            val optionsLayout = WishCollectionDeleteLayoutBinding.inflate(activity.layoutInflater)
            val builder = AlertDialog.Builder(activity)
            builder.setView(optionsLayout.root)
                .setCancelable(false)
            val menuDialog = builder.create()

            optionsLayout.root.findViewById<TextView>(R.id.delete)?.setOnClickListener {
                deleteCollection()
                menuDialog.dismiss()
            }
            optionsLayout.root.findViewById<TextView>(R.id.cancel)?.setOnClickListener {
                changeMode(Mode.VIEW)
                menuDialog.dismiss()
            }
            menuDialog.setCancelable(true)
            menuDialog.show()
        }
    }

    /**
     * Every emission of the delete result, success or not, logs the action. After 500 ms it
     * navigates back and posts WishCollectionDeletedEvent. Both steps run only while recyclerView
     * exists to post them.
     */
    private fun deleteCollection() {
        wishCollectionViewModel.deleteWishCollection(_wishCollectionId)
        wishCollectionViewModel.deleteWishCollectionResult.observe(viewOrLifeCycleOwner) {
            Eventing.logEventAction("/wish-collection/action-sheet/delete")
            recyclerView?.postDelayed({
                activity?.onBackPressed()
                MainBus.sBus.post(WishCollectionDeletedEvent(_wishCollectionId))
            }, 500)
        }
    }

    /**
     * Only a switch into VIEW from another mode wraps the work in a refresh-indicator on/off pair.
     * Calling it with the current mode still rebuilds the toolbar, title and headers.
     * notifyDataSetChanged rebinds every item with the new adapter mode.
     */
    private fun changeMode(newMode: Mode) {
        val isNewMode = mode != newMode
        if (isNewMode && newMode == Mode.VIEW) {
            onRefreshingStateChanged(true)
        }
        mode = newMode
        adapter.mode = mode
        ViewTracking.setCurrentView(trackingName)
        logTrackingName(trackingName)

        initToolbar()

        setToolbarTitle()
        setViewEditHeaders()

        adapter.notifyDataSetChanged()
        animateEditTransition()

        if (isNewMode && newMode == Mode.VIEW) {
            onRefreshingStateChanged(false)
        }
    }

    /**
     * Starts a 500 ms AutoTransition with ease-in-out timing on the pull-to-refresh layout, then
     * applies a new ConstraintSet to the inner list layout.
     */
    private fun animateEditTransition() {
        val set = ConstraintSet()

        val transition = AutoTransition()
        transition.setDuration(500)
        transition.setInterpolator(AccelerateDecelerateInterpolator())
        TransitionManager.beginDelayedTransition(listBinding.pullToRefreshLayout, transition)

        set.applyTo(listBinding.listWithPullToRefreshLayout)
    }

    /**
     * Passes the current refresh state along. An IllegalStateException from the view model only
     * ends the refresh indicator instead of propagating.
     */
    fun fetchWishes(isCleanFetch: Boolean) {
        try {
            wishCollectionViewModel.fetchWishes(isCleanFetch, isRefreshing())
        } catch (ex: IllegalStateException) {
            onRefreshingStateChanged(false)
        }
    }

    /**
     * EDIT shows the fixed edit title. Otherwise the title falls back from the collection's name
     * to the shared collection's name to "", and is "" before wishCollection exists.
     */
    private fun setToolbarTitle() {
        if (mode == Mode.EDIT) {
            setToolbarTitle(getString(R.string.edit_wishlist))
        } else {
            var title: String = if (this::wishCollection.isInitialized) {
                wishCollection.displayName ?: (sharedWishCollection?.displayName ?: "")
            } else {
                ""
            }
            setToolbarTitle(title)
        }
        showPaidDisclaimer()
    }

    /**
     * Cancels fades still running on the title and edit views before submitChanges changes mode
     * and starts new ones.
     */
    private fun clearAnimations() {
        toolbarTitleField?.clearAnimation()
        listBinding.editDisplayNameInput.clearAnimation()
        listBinding.editDisplayNameTitle.clearAnimation()
        listBinding.editModeHeader.clearAnimation()
        listBinding.boundaryLine.clearAnimation()
    }

    /**
     * Returns early when the view is gone. In EDIT the name field is filled for every screen, but
     * it is only shown, focused and given an end-placed cursor for a collection. The selection
     * header appears only when the adapter has records. VIEW hides all edit views and restores the
     * boundary line.
     */
    private fun setViewEditHeaders() {
        if (null == view) return

        if (mode == Mode.EDIT) {
            listBinding.editDisplayNameInput.setText(wishCollection.displayName)
            if (isViewingWishCollection) {
                listBinding.editDisplayNameInput.visibility = View.VISIBLE
                listBinding.editDisplayNameInput.startAnimation(fadeIn)
                listBinding.editDisplayNameInput.isEnabled = true
                listBinding.editDisplayNameInput.isFocusable = true
                listBinding.editDisplayNameInput.isFocusableInTouchMode = true
                listBinding.editDisplayNameInput.requestFocus()
                val displayNameInputText = listBinding.editDisplayNameInput.text
                if (null != displayNameInputText) listBinding.editDisplayNameInput.setSelection(displayNameInputText.length)

                listBinding.editDisplayNameTitle.visibility = View.VISIBLE
                listBinding.editDisplayNameTitle.startAnimation(fadeIn)
            }

            if (adapter.recordCount > 0) {
                listBinding.editModeHeader.visibility = View.VISIBLE
                listBinding.editModeHeader.startAnimation(fadeIn)
            } else {
                listBinding.editModeHeader.visibility = View.GONE
            }

            listBinding.boundaryLine.visibility = View.GONE
            listBinding.boundaryLine.startAnimation(fadeOut)
            applyEditModeListTopInset()
        } else {
            listBinding.editDisplayNameInput.visibility = View.GONE
            listBinding.editDisplayNameInput.startAnimation(fadeOut)

            listBinding.editDisplayNameTitle.visibility = View.GONE
            listBinding.editDisplayNameTitle.startAnimation(fadeOut)

            listBinding.editModeHeader.visibility = View.GONE
            listBinding.editModeHeader.startAnimation(fadeOut)

            listBinding.boundaryLine.visibility = View.VISIBLE
            listBinding.boundaryLine.startAnimation(fadeIn)
            clearEditModeListTopInset()
        }
    }

    /**
     * Adds about 16dp of top padding to the list while the edit headers are visible.
     */
    private fun applyEditModeListTopInset() {
        // 16 dp in pixels, truncated; at density 2.625 this gives 42 px.
        val selectionGridTopPaddingPx =
            (16f * resources.displayMetrics.density).toInt()
        recyclerView?.clipToPadding = true
        recyclerView?.setPadding(
            recyclerView?.paddingLeft ?: 0,
            selectionGridTopPaddingPx,
            recyclerView?.paddingRight ?: 0,
            recyclerView?.paddingBottom ?: 0
        )
    }

    /**
     * Resets the top padding to 0 instead of restoring an earlier value, and turns clipping back
     * off.
     */
    private fun clearEditModeListTopInset() {
        recyclerView?.setPadding(
            recyclerView?.paddingLeft ?: 0,
            0,
            recyclerView?.paddingRight ?: 0,
            recyclerView?.paddingBottom ?: 0
        )
        recyclerView?.clipToPadding = false
    }

    /**
     * Clears every scroll listener before adding a new one, so repeated calls from initialize and
     * back-stack returns do not stack listeners.
     */
    override fun addOnScrollListener() {
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
    }

    /**
     * Creates nothing, and leaves scrollListener as it was, when there is no context, recycler or
     * layout manager. Scrolling checks whether the nudge is still needed, and settling to idle may
     * perform it.
     */
    private fun createNewScrollListener() {
        context?.let { context ->
            val rv: RecyclerView? = recyclerView
            rv?.let { recyclerView ->
                val lmManager = recyclerView.layoutManager
                lmManager?.let { layoutManager ->
                    scrollListener = object : ListenerWithSlopDetection<WishCollectionAdapter>(layoutManager, context, adapter) {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            stopScrollNudge()
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                checkScrollNudge()
                            }
                        }
                    }
                    scrollListener?.let {
                        recyclerView.addOnScrollListener(it)
                    }
                }
            }
        }
    }

    /**
     * When scrolling stops with the last fully visible item just above the first influencer row,
     * it scrolls one position further. For example, influencer at 10 and last visible at 9 gives
     * scrollToPosition(10). It does nothing once didScrollNudge is set or when there are no
     * influencers.
     */
    internal fun checkScrollNudge() {
        if (!didScrollNudge && adapter.getInfluencers().isNotEmpty()) {
            val influencerPosition = adapter.getInfluencerPosition(0)
            val lastCompletelyVisibleItemPosition = (recyclerView?.layoutManager as NpaGridLayoutManager).findLastCompletelyVisibleItemPosition()
            if (lastCompletelyVisibleItemPosition == influencerPosition - 1) {
                recyclerView?.scrollToPosition(lastCompletelyVisibleItemPosition + 1)
                didScrollNudge = true
            }
        }
    }

    /**
     * If the user has already scrolled the first influencer into full view, the nudge is marked
     * done. For example, influencer at 10 and last visible at 12 sets didScrollNudge.
     */
    internal fun stopScrollNudge() {
        if (!didScrollNudge && adapter.getInfluencers().isNotEmpty()) {
            val influencerPosition = adapter.getInfluencerPosition(0)
            val lastCompletelyVisibleItemPosition = (recyclerView?.layoutManager as NpaGridLayoutManager).findLastCompletelyVisibleItemPosition()
            if (lastCompletelyVisibleItemPosition >= influencerPosition) {
                didScrollNudge = true
            }
        }
    }

    /**
     * Does nothing offline or while a refresh is running. It reuses the current timestamp and gate
     * flags, so results are applied only if askedToFetchWishes was already set by the initial
     * load.
     */
    override fun requestDataRefresh() {
        if (NetworkUtilities.isOnlineOrToast()) {
            ScreenNavigation.productCardXState.value.hideProductCard()
            if (!isRefreshing()) {
                super.requestDataRefresh()
                didScrollNudge = false
                fetchWishes(true)
            }
        }
    }

    /**
     * Guard against re-entrant or concurrent calls; showProductCarousel clears it again when it
     * finishes.
     */
    @Volatile
    private var callingProductCardCarousel = false

    /**
     * Needs at least one displayed item, because an empty list throws at index 0. The item whose
     * product id equals currentProduct is selected, the last match winning. If none matches,
     * including when currentProduct is null, the first item is used. The selected product's wish
     * is set to null and its LTK is given only that product. The flag chooses between ShopNow and
     * posting a carousel event on the bus.
     */
    override fun showProductCarousel(currentProduct: String?) {
        if (callingProductCardCarousel) {
            return
        }
        callingProductCardCarousel = true
        val products = ArrayList<Product>()
        var ltksWithProduct                      = wishCollectionDelegate.ltksWithProduct
        val ltksWithProductFull                  = ArrayList<LtkWithProduct>()
        var product                              = ltksWithProduct[0].product
        var ltk                                  = ltksWithProduct[0].ltk
        // make a copy of the refreshed products to send through the bus
        for (ltkWithProduct in ltksWithProduct) {
            val productNow = ltkWithProduct.product
            products.add(productNow)
            ltksWithProductFull.add(ltkWithProduct)
            if (productNow.id == currentProduct) {
                ltk = ltkWithProduct.ltk
                product = productNow
                // found it
            }
        }
        product.wish = null  // null out the wish of the selected product
        ltk.products = listOf(product)
        val allOfTheProducts = Products()
        allOfTheProducts.products = products

        if (ABTest.removeMPCFromWishlists) {
            context?.let {
                ShopNow.onProductClick(allOfTheProducts, product, currentProduct ?: "", ltksWithProductFull, null, ltk)
            }
        } else {
            MainBus.sBus.post(
                ShowProductCardCarouselEvent(
                    allOfTheProducts,
                    currentProduct ?: "",
                    ltksWithProductFull,
                    2,
                    isThisASharedCollection = ShareHash.isThisSharedWithMe(wishCollection),
                    collection = wishCollection,
                    wishes = ltksWithProduct.mapNotNull { it.product.wish },
                    onRemoveWishFromCollection = { wish ->
                        adapter.removeWishes(ltksWithProduct.filter { item -> item.product.id.eq(wish.productId) })
                    })
            )
        }
        callingProductCardCarousel = false
    }

    enum class Mode {
        VIEW,
        EDIT,
        DELETE
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * This screen leaves the likes-observer, likes-loaded and feed-button hooks empty.
     */
    override fun setLikesViewModelObservers() {
    }

    override fun onLikesLoaded(LtksWithPublisher: List<LtkWithPublisher>) {
    }

    override fun showGoToMyFeedButton() {
    }

    companion object {
        private var instance: WishCollectionFragment? = null
        /**
         * The favorite and collection tracking names share the same value.
         */
        const val TRACKING_NAME_FAVORITE = "/page/favorite"
        const val TRACKING_NAME_COLLECTION = "/page/favorite"
        const val WISH_COLLECTION_KEY = "WISH_COLLECTION_KEY"
        const val WISH_COLLECTION_FROM_VIEWER_KEY = "WISH_COLLECTION_FROM_VIEWER_KEY"
        const val SHARED_WISH_COLLECTION_KEY = "SHARED_WISH_COLLECTION_KEY"
        const val TRACKING_NAME_EDIT_NAME = "/page/list-name-editor"
        const val TRACKING_NAME_EDIT = "/page/edit-list"

        /**
         * Used by both the grid layout manager and the item decoration, so the span sizes above
         * assume exactly two columns.
         */
        const val COLUMN_COUNT = 2

        /**
         * Stores the id under both keys. getFragmentArguments removes the viewer key on first
         * setup, which lets isFragmentStillAlive spot later back-stack rebuilds.
         * sharedWishCollection may be null.
         */
        fun newInstance(wishCollectionId: String, sharedWishCollection: WishCollection? = null): WishCollectionFragment {
            val bundle = Bundle()
            bundle.putString(WISH_COLLECTION_KEY, wishCollectionId)

            bundle.putString(WISH_COLLECTION_FROM_VIEWER_KEY, wishCollectionId)

            // This is used for displaying the shared collection name
            bundle.putSerializable(SHARED_WISH_COLLECTION_KEY, sharedWishCollection)

            return WishCollectionFragment().apply {
                arguments = bundle
            }
        }
    }
}
