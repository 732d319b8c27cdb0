/*
 * Shows a swipeable ViewPager2 carousel of product cards, keeps its height matched to the card on
 * screen, and sends wish and unwish actions to WishCollectionViewModel. Products come from the
 * fragment arguments or the public update methods. onCreate asks ProductCardViewModel for details,
 * and the fragment observes three of its sources, which merge details, reviews and product lists
 * into the shared products list and refresh the adapter. The first review or product-list result
 * builds the carousel and sets isDataLoaded; after that, results only post adapter updates. A
 * Compose skeleton covers the card until content is ready (at least 280 ms after opening) or until
 * a 1.2 s ceiling passes, and page changes are posted on MainBus, with which the fragment is
 * registered only between onResume and onPause.
 */
package com.cyrorio.liketoknowit.productcard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.databinding.DuplicateWishAlertLayoutBinding
import com.cyrorio.liketoknowit.databinding.ProductCardLayoutBinding
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feed.following.events.UpdateHeightForProductViewHolderEvent
import com.cyrorio.liketoknowit.ltkviewer.ProductReviews
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.productcard.model.ProductCardViewModel
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.delegates.IsSharedWithMeDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishes.CheckDuplicateWishes
import com.squareup.otto.Subscribe
import common.Sales
import common.extensions.KotlinExtensions.getStrippedLegacyId
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.ProductDetails
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Passes itself to ProductCardAdapter as every delegate the adapter takes, so card actions such as
 * wishing, scrolling, sale lookup and shared-with-me checks call back into the methods below.
 */
class ProductCardFragment : BaseFragment(), WishForProductDelegate, ScrollDelegate, IsSharedWithMeDelegate, AvailableSaleDelegate {

    companion object {
        /**
         * updateProducts and removeProducts act only when their dataSource argument equals the
         * field dataSource, unless forceChange is set; the field starts at -1, so unforced calls
         * are ignored until it is assigned.
         */
        const val WISH_COLLECTION_DATA_SOURCE = 2
        const val LTK_DATA_SOURCE = 0
        const val TRACKING_NAME = "product-review-modal"
        /**
         * Skeleton timing: the fade lasts 180 ms, the skeleton is removed no later than 1200 ms
         * after opening even if no data arrives, and no earlier than 280 ms after opening.
         */
        private const val ProductCardInitialRevealFadeMs = 180L
        private const val ProductCardInitialRevealMaxMs = 1_200L
        private const val ProductCardInitialRevealMinMs = 280L
        const val GENCHAT_PRODUCT_DETAILS_TRACE_TAG = "GenChatProductDetailsTrace"

        /**
         * Packs the arguments that handleArguments unpacks in onCreate; Products must be
         * Serializable for putSerializable.
         */
        fun newInstance(products:Products, selectedProductDetailsId:String, from:String = "type=product-image"): ProductCardFragment =
            ProductCardFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PRODUCTS, products)
                    putString(ARG_SELECTED_PRODUCT, selectedProductDetailsId)
                    putString(ARG_FROM, from)
                }
            }

        const val ARG_PRODUCTS = "PRODUCTS"
        const val ARG_SELECTED_PRODUCT = "SELECTED_PRODUCT"
        const val ARG_FROM = "FROM"
    }

    override var layoutResourceId: Int = 0
    /**
     * Built on first access from whatever list products holds at that moment. Reassigning products
     * later does not reach the adapter; only explicit updateProducts or addProducts calls do.
     */
    internal val productCardCarouselAdapter: ProductCardAdapter by lazy {
        ProductCardAdapter(
            products,
            requireActivity(),
            this,
            this,
            this,
            this,
            this
        ).also { it.setLtks(ltksWithPublisher) }
    }
    override var isSharedWithMe: Boolean = false
    var sales: List<Sales>? = null
    /**
     * False until the first carousel build and reset in onDestroyView; while false, result
     * handlers skip adapter updates, because the adapter is not attached yet.
     */
    @Volatile
    private var isDataLoaded = false
    /**
     * Guards initCarousel so that callbacks and the touch helper are registered once per view.
     */
    @Volatile
    private var isCarouselInit = false
    private var isInitialProductCardRevealComplete = false
    private var initialProductCardRevealStartedAtMs = 0L
    private var initialProductCardRevealJob: Job? = null
    internal lateinit var binding: ProductCardLayoutBinding

    /**
     * True during programmatic page changes from scrollTo or setCurrentProductCard; onPageScrolled
     * clears it once a new position settles at offset 0.
     */
    @Volatile
    internal var isAutoScrolling = false
    internal var adapterPosition = 0
    var from = "type=product-image"

    var products = mutableListOf<Product>()
    var ltksWithPublisher = mutableListOf<LtkWithPublisher>()
    /**
     * Compared against Product.id, ignoring case, by getItemPositionById.
     */
    var selectedProduct = ""

    /**
     * Set when the exit animation starts; scrollTo ignores requests from then on.
     */
    @Volatile
    private var isFinishing = false
    /**
     * Makes the product-modal open event fire at most once per fragment instance.
     */
    var isFirstTime = true
    /**
     * Lets only the first UpdateHeightForProductViewHolderEvent trigger a height recalculation.
     */
    var isFirstTimeSelectedProduct = true
    var dataSource = -1 // LTK_DATA_SOURCE = 0, WISH_COLLECTION_DATA_SOURCE = 2
    var wishCollection = WishCollection()
    /**
     * Keeps a second duplicate-wish dialog from stacking on one that is already showing; the
     * dismiss listener clears it.
     */
    private var isAddDuplicateAlertShown = false
    @Volatile
    internal var mProductToUnWish: Product? = null
    @Volatile
    internal var mProductToWish: Product? = null
    /**
     * Searched by unWishForProduct in wish-collection mode to find the wish to delete; it is
     * assigned from outside this class.
     */
    var wishes = listOf<Wish>()
    override fun getSale(productId: String): Sales? = super<AvailableSaleDelegate>.getSale(productId)

    /**
     * Called after a collection delete request is sent, so the owner can drop the wish on its
     * side.
     */
    var removeFromWishCollection: (wish: Wish) -> Unit = { }

    private val appDatabase: AppDatabase by inject()
    private val wishCollectionViewModel: WishCollectionViewModel by inject()
    private val wishListFetcher:WishListFetcher by inject()
    private val productCardViewModel by viewModels<ProductCardViewModel>()
    /**
     * Wall-clock time before which the layout listener skips height updates; one field is shared
     * by the listeners on both the current and the next page.
     */
    private var treeObserverNextCheckMs: Long = 0L
    /** Removes the global layout listener that the last recalculate added. */
    private var removeTreeObserverListener: () -> Unit = {}
    private val videoManager: VideoManager by inject()

    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate registered with
     * observeForever; no lifecycle owner removes it.
     */
    private val makeWishObserver = Observer<List<Wish>> { processMakeWish(it) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be unpacked first so that fetchProductDetails sees the passed products.
        handleArguments()
        fetchProductDetails()
        wishCollectionViewModel.wishesSource.observeForever(makeWishObserver)
    }

    override val trackingName = TRACKING_NAME

    /**
     * binding is assigned here; every later use depends on it, and some callbacks check
     * isInitialized because they can outlive the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ProductCardLayoutBinding.inflate(inflater, container, false).also { binding = it }.root.apply {
        Eventing.trackNavigation(this@ProductCardFragment.javaClass, "pushed-to", properties = emptyMap())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "ProductCard")
        FS.unmask(view)
        // The LiveData observers are attached before the skeleton job starts, so an early result
        // can already mark content ready.
        initProductCardViewModel()
        initWishCollectionViewModel()
        initInitialProductCardReveal()
        ProductCardViewHolder.checkCoachmark = true
        // Sales are computed from the products known now and recomputed each time details arrive.
        getSaleInfo()
    }

    /**
     * Shows the skeleton and schedules the 1200 ms fallback reveal. The job runs in the view
     * lifecycle scope, so it stops with the view, and any job from an earlier view is cancelled
     * first.
     */
    private fun initInitialProductCardReveal() {
        initialProductCardRevealStartedAtMs = SystemClock.elapsedRealtime()
        isInitialProductCardRevealComplete = false
        binding.productCardInitialSkeleton.apply {
            alpha = 1f
            visibility = View.VISIBLE
            setContent { ProductCardInitialSkeleton() }
        }

        initialProductCardRevealJob?.cancel()
        initialProductCardRevealJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(ProductCardInitialRevealMaxMs)
            completeInitialProductCardReveal()
        }
    }

    /**
     * Replaces the fallback job with one that waits only for the remaining minimum. For example,
     * content ready 100 ms after opening waits 180 ms more, so the reveal happens at 280 ms;
     * content ready at 500 ms gets a negative remainder and completes at once. Once the reveal has
     * completed, later calls do nothing.
     */
    private fun markInitialProductCardContentReady() {
        if (isInitialProductCardRevealComplete) return

        initialProductCardRevealJob?.cancel()
        initialProductCardRevealJob = viewLifecycleOwner.lifecycleScope.launch {
            val elapsedSinceOpenMs = SystemClock.elapsedRealtime() - initialProductCardRevealStartedAtMs
            val remainingMinimumMs = ProductCardInitialRevealMinMs - elapsedSinceOpenMs
            if (remainingMinimumMs > 0) {
                delay(remainingMinimumMs)
            }
            completeInitialProductCardReveal()
        }
    }

    /**
     * Runs at most once per view and only while the view exists; fades the skeleton out and then
     * removes and disposes it.
     */
    private fun completeInitialProductCardReveal() {
        if (isInitialProductCardRevealComplete ||
            !::binding.isInitialized ||
            view == null
        ) {
            return
        }

        isInitialProductCardRevealComplete = true
        binding.productCardInitialSkeleton.animate()
            .alpha(0f)
            .setDuration(ProductCardInitialRevealFadeMs)
            .withEndAction {
                // The view can be destroyed during the 180 ms fade, so the end action checks again
                // before touching the skeleton.
                if (!::binding.isInitialized || view == null) return@withEndAction
                binding.productCardInitialSkeleton.apply {
                    visibility = View.GONE
                    disposeComposition()
                }
            }
            .start()
    }

    /**
     * Registers with the bus for height events and, unless the removeMPC test is on, resizes for
     * the selected product; if that position has no laid-out view, recalculate changes nothing.
     */
    override fun onResume() {
        super.onResume()
        MainBus.sBus.register(this)
        if (!ABTest.removeMPC) {
            val pos = getItemPositionById(selectedProduct)
            recalculate(pos)
        }
    }

    override fun onPause() {
        // Unregisters before the superclass pause, mirroring the registration in onResume.
        MainBus.sBus.unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onUpdateHeightForProductViewHolderEvent(event: UpdateHeightForProductViewHolderEvent) {
        if (isFirstTimeSelectedProduct) {
            recalculate(getItemPositionById(selectedProduct))
            isFirstTimeSelectedProduct = false
        }
    }

    /**
     * Sets the carousel height to the current page's natural height, moved toward the next page's
     * height by offset. For example, with a current page of 600 px, a next page of 800 px and
     * offset 0.25, the height is 600 + (200 × 0.25) = 650. Index 0 of the ViewPager2 is its inner
     * RecyclerView. Returns that RecyclerView's layout manager, or null.
     */
    fun recalculate(pos: Int, offset: Float = 0f) : RecyclerView.LayoutManager? {
        val carouselRv = binding.carousel[0] as RecyclerView
        val lm = carouselRv.layoutManager
        // Without a laid-out view for pos, nothing is measured or changed and no listener is
        // replaced.
        val currentView = lm?.findViewByPosition(pos) ?: return lm
        // On the last page there is no next view, so the height is just the current page's height.
        val nextView = lm.findViewByPosition(pos + 1)
        val update = {
            binding.carousel.apply {
                val currentMeasuredViewHeight = getMeasuredViewHeightFor(currentView)
                val newHeight = currentMeasuredViewHeight + (nextView?.run {
                    ((getMeasuredViewHeightFor(nextView) - currentMeasuredViewHeight) * offset).toInt()
                } ?: 0)

                updateLayoutParams<ViewGroup.LayoutParams> {
                    height = newHeight
                }
                invalidate()
            }
            Unit
        }

        // Later layout passes re-run the height update, but at most once every 500 ms of
        // wall-clock time. Nothing runs while video reports the app as backgrounded. Each call
        // replaces the listener of the call before, and onDestroyView removes the last.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (videoManager.isBackgrounded) return@OnGlobalLayoutListener

            // Because the throttle field is shared, layout passes on both observed views together
            // trigger at most one update per 500 ms.
            if (System.currentTimeMillis() >= treeObserverNextCheckMs) {
                treeObserverNextCheckMs = System.currentTimeMillis() + 500
                update()
            }
        }

        // The previous listener must go first, or every recalculate would leave another listener
        // resizing the carousel.
        removeTreeObserverListener()
        currentView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        nextView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        // The observers are captured now, and only live ones are touched on removal, because
        // calling remove on a ViewTreeObserver that is no longer alive throws
        // IllegalStateException.
        val observers = listOfNotNull(currentView.viewTreeObserver, nextView?.viewTreeObserver)
        removeTreeObserverListener = { observers.filter { it.isAlive }.forEach { it.removeOnGlobalLayoutListener(listener) } }

        // Applies the height right away instead of waiting for the next layout pass.
        update()
        return lm
    }

    /**
     * Measures at the view's current width and an unbounded height, giving the height its content
     * wants at that width; the view must already have been laid out, or its width is 0.
     */
    private fun getMeasuredViewHeightFor(nextView: View): Int {
        nextView.measure(
            View.MeasureSpec.makeMeasureSpec(
                nextView.width,
                View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        return nextView.measuredHeight
    }

    /**
     * Runs once per view; later data arrivals go through adapter updates instead. The adapter
     * is attached only here, and the initial page is set without smooth scrolling.
     */
    private fun initCarousel() {
        if (isCarouselInit) return
        isCarouselInit = true
        // lastPos records the page of the last position change handled, so the height is
        // recomputed only on frames whose reported position differs from it.
        var lastPos = -1
        var lastOffset = 0f
        binding.carousel.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The offset is relative to the last page scrolled state
                if (lastPos != position) {
                    // Uses only this frame's offset; frames that keep the same position do not
                    // resize the carousel here.
                    recalculate(position, positionOffset)
                    // only process new position changes
                    if (isAutoScrolling) {
                        // user changed via product image page
                        if (positionOffset == 0f) {
                            // only kill autoscrolling when settled on page
                            isAutoScrolling = false
                            setAdapterPosition(position)
                            if (position < products.size) {
                                val selectedProductDetailsId = products[position].productDetailsId
                                if (!selectedProductDetailsId.isNullOrEmpty()) {
                                    MainBus.sBus.post(ProductCardCarouselSlideChangedEvent(selectedProductDetailsId))
                                }
                            }
                        }
                        // Returning before lastPos is updated keeps every frame of a programmatic
                        // scroll in this branch, so the height is recalculated on each frame until
                        // the scroll settles.
                        return
                    }
                    lastPos = position
                } else {
                    // page is scrolling manually so update RV height
                    if (isAutoScrolling && position < products.size) {
                        val selectedProductDetailsId = products[position].productDetailsId
                        if (!selectedProductDetailsId.isNullOrEmpty()) {
                            // Posts with the live offset and returns, so the general post below
                            // does not send the event twice.
                            MainBus.sBus.post(ProductCardCarouselPageScrolledEvent(selectedProductDetailsId, positionOffset, 0))
                        }
                        return
                    }
                }
                // User-driven frames fall through to here and post the page offset for listeners
                // on the bus.
                if (position < products.size) {
                    val selectedProductDetailsId = products[position].productDetailsId
                    if (!selectedProductDetailsId.isNullOrEmpty()) {
                        MainBus.sBus.post(ProductCardCarouselPageScrolledEvent(selectedProductDetailsId, positionOffset, 0))
                        Timber.tag("carousel").d("Product carousel "+positionOffset)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // A selected product without a productDetailsId, or a position past the products
                // (a removed one's, until the carousel is told), posts no change, as in onPageScrolled.
                products.getOrNull(position)?.productDetailsId?.let { MainBus.sBus.post(ProductCardCarouselSlideChangedEvent(it)) }
                Timber.tag("carousel").d("Product carousel "+position)
            }
        })

        // swipe and drag handling on the carousel's inner RecyclerView
        val callback: SwipeAndDragHelper.ActionCompleteContract = adapter as SwipeAndDragHelper.ActionCompleteContract
        val touchHelper = ItemTouchHelper(SwipeAndDragHelper(callback))
        // This is the first access of the lazy adapter, so ProductCardAdapter is built here from
        // the products present when the carousel is first built.
        binding.carousel.adapter = adapter
        touchHelper.attachToRecyclerView(binding.carousel[0] as RecyclerView)
        binding.carousel.overScrollMode = View.OVER_SCROLL_NEVER

        // Jumps straight to the selected product, without smooth scrolling, and plays the slide-in
        // animation.
        setCurrentProductCard(selectedProduct, false)
    }

    /**
     * Ids of products whose selection work has already run; this set is not cleared with the view,
     * so each product is handled once per fragment instance.
     */
    private val sentEventProducts = mutableSetOf<String>()

    /**
     * Needs an attached context. Gathers the retailer names that are not null and looks their
     * sales up in the shared AvailableSale instance.
     */
    private fun getSaleInfo() {
        context ?: return
        val retailerDisplayNameList = ArrayList<String>()
        products.forEach { product -> product.retailerDisplayName?.let { retailerDisplayNameList.add(it) } }
        sales = AvailableSale.getInstance().get(retailerDisplayNameList)
    }

    /**
     * Requires a valid index, since products[position] throws otherwise (setAdapterPosition
     * catches that). If the root view is laid out, it acts on the visible view holder now;
     * otherwise it waits for the next layout change.
     */
    private fun productSelectedEvent(position: Int) {
        val p = products[position]
        if (sentEventProducts.contains(p.id)) {
            return
        }

        view?.apply {
            // if this is already fully laid out then just do the check for coach mark and event
            if (isLaidOut && !isLayoutRequested) {
                // If that position has no bound view holder yet, the overlay and open event are
                // skipped, but the product is still recorded below.
                val vh = (binding.carousel.getChildAt(0) as? RecyclerView)
                    ?.findViewHolderForAdapterPosition(position) as? ProductCardViewHolder
                vh?.let {
                    if (!AppConfig.needToShowProductCardOverlay()) {
                        it.showProductReviewOverlay()
                    }
                    if (isFirstTime) {
                        // need to fire the open modal event
                        val shopNowString = it.binding.shopNowButton.text.toString()

                        // Turns the shop button's label into a tracking value; a label matching
                        // none of the known strings is sent as its raw text.
                        val controlType = when {
                            shopNowString == resources.getString(R.string.shop_now) -> {
                                "shop-now"
                            }
                            shopNowString == resources.getString(R.string.shop_now_on_ltk) ||
                            shopNowString == resources.getString(R.string.buy_now_on_ltk)  -> {
                                "buy-now-on-ltk"
                            }
                            shopNowString == resources.getString(R.string.view_product_details) -> {
                                "view-product-details"
                            }
                            else -> shopNowString
                        }
                        val date = p.productDetails?.backInStockDate
                        // 7*24*3600*1000 is seven days in milliseconds (604,800,000). The badge is
                        // true when the parsed back-in-stock date is no more than seven days past
                        // and the product is available; three days after the date gives true,
                        // eight days gives false.
                        val backInStock = (!date.isNullOrEmpty() && (System.currentTimeMillis() <= (DateFormatter.getDate(date!!, DateFormat.WISH_COUNT_DATE_FORMAT) + 7*24*3600*1000))) && p.productDetails?.available == true
                        EventTrackingManager.productCarouselOpenReviewsEvent(
                            carouselData = productCardCarouselAdapter.getCarouselData(),
                            event = "/product-modal/open",
                            hasPriceDrop = it.priceHistoriesSaleInfo.isAPriceDrop(),
                            from = from,
                            ctaText = controlType,
                            retailerDisplayName = products[0].retailerDisplayName?: "",
                            backInStockBadge = backInStock
                        )
                        isFirstTime = false
                    }
                }
            } else {
                // otherwise do the check for coach mark and event when view laid out
                this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        val vh = (binding.carousel.getChildAt(0) as? RecyclerView)
                            ?.findViewHolderForAdapterPosition(position) as? ProductCardViewHolder
                        vh?.let {
                            if (!AppConfig.needToShowProductCardOverlay()) {
                                it.showProductReviewOverlay()
                            }
                            // Same open-event logic as the immediate branch above, run after
                            // layout.
                            if (isFirstTime) {
                                // need to fire the open modal event
                                val shopNowString = it.binding.shopNowButton.text.toString()

                                val controlType = when {
                                    shopNowString == resources.getString(R.string.shop_now) -> {
                                        "shop-now"
                                    }
                                    shopNowString == resources.getString(R.string.shop_now_on_ltk) ||
                                            shopNowString == resources.getString(R.string.buy_now_on_ltk)  -> {
                                        "buy-now-on-ltk"
                                    }
                                    shopNowString == resources.getString(R.string.view_product_details) -> {
                                        "view-product-details"
                                    }
                                    else -> shopNowString
                                }

                                val date = p.productDetails?.backInStockDate
                                val backInStock = (!date.isNullOrEmpty() && (System.currentTimeMillis() <= (DateFormatter.getDate(date!!, DateFormat.WISH_COUNT_DATE_FORMAT) + 7*24*3600*1000))) && p.productDetails?.available == true
                                EventTrackingManager.productCarouselOpenReviewsEvent(
                                    carouselData = productCardCarouselAdapter.getCarouselData(),
                                    event = "/product-modal/open",
                                    hasPriceDrop = (it.priceHistoriesSaleInfo.isAPriceDrop()),
                                    from = from,
                                    ctaText = controlType,
                                    retailerDisplayName = products[0].retailerDisplayName?: "",
                                    backInStockBadge = backInStock
                                )
                                isFirstTime = false
                            }
                        }
                    }
                })
            }
        }
        // Recorded whether the work ran now or was deferred, so a later selection of the same
        // product does not repeat it.
        sentEventProducts.add(p.id)

        // When the product has no wish, a wish built from the product is sent instead.
        EventTrackingManager.favoriteProductEvent(null, null, p.wish ?: Wish.createFakeWishFromProduct(p), null, ShopNow.Source.OLD_PRODUCT_CARD, false, "")
    }

    private val iOOBStr = "Product Card Carousel adapter position is outside the bounds of mProducts"

    /**
     * Points to the same instance as productCardCarouselAdapter; it is created on first access
     * under a lock.
     */
    private val adapter: ProductCardAdapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        productCardCarouselAdapter
    }

    /**
     * For JVM callers, JvmName names this function updateAdapterPosition.
     */
    @JvmName("updateAdapterPosition")
    internal fun setAdapterPosition(position: Int) {
        if (products.isEmpty()) {
            return
        }
        // A position one past the end, as can happen after a removal, is moved back to the last
        // index. With 3 products, position 3 checks index 2. Anything further out of range, or
        // negative, throws when indexed and lands in the catch blocks.
        var indexToCheck = position
        if (position >= products.size) {
            indexToCheck = position - 1
        }

        try {
            // Products without details get them loaded one at a time as they are selected.
            if (shouldFetchDetailsAtPosition(indexToCheck)) {
                val productToLoad = products[indexToCheck]
                Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
                    "ProductCardFragment.setAdapterPosition missingDetails position=%d item=%d %s",
                    position,
                    indexToCheck,
                    productToLoad.detailsDebugSummary()
                )
                productCardViewModel.loadSingleProductDetails(productToLoad)
            }
            // The adapter receives the unadjusted position; only the details check and the event
            // use the adjusted index.
            adapter.setCurrentPosition(position)
            productSelectedEvent(indexToCheck)
        } catch (ex: ArrayIndexOutOfBoundsException) {
            Timber.e(ex, iOOBStr)
        } catch (ex: IndexOutOfBoundsException) {
            Timber.e(ex, iOOBStr)
        }
    }

    private fun shouldFetchDetailsAtPosition(position: Int): Boolean {
        val wishlistProduct = products[position]
        return !wishlistProduct.hasDetails()
    }

    /**
     * Runs on every emission of wishesSource. Null or empty wishes lead straight to a wish.
     * Otherwise the LTK containing the product is found, and if it has a publisher profile id, a
     * duplicate check runs on the IO dispatcher; that check either shows the duplicate dialog or
     * makes the wish. makeWish does nothing when mProductToWish is null.
     */
    private fun processMakeWish(wishes: List<Wish>?) {
        if (wishes.isNullOrEmpty()) {
            makeWish(mProductToWish)
            return
        }
        val searchProduct = mProductToWish
        val keptProduct = ltksWithPublisher.firstOrNull {
            searchProduct?.let { product ->
                it.products?.contains(product)
            } == true
        } ?: LtkWithPublisher()
        if (keptProduct.publisher?.profile?.id != null) {
            if (lifecycleScope.launch(Dispatchers.IO) {
                    mProductToWish?.run {
                        CheckDuplicateWishes(
                            this@ProductCardFragment,
                            keptProduct,
                            this,
                            { showAddDuplicateWishAlert(this) },
                            { makeWish(this) }).check(wishes.toMutableList())
                    }
                } != null) {
                return
            }
        }
        makeWish(mProductToWish)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with observeForever in onCreate; without it the view model would keep calling this
        // fragment after destruction.
        wishCollectionViewModel.wishesSource.removeObserver(makeWishObserver)
    }

    private fun initWishCollectionViewModel() {
        // The state flows are collected in the fragment's lifecycleScope rather than the view's,
        // and each collector is given this fragment to act on.
        wishCollectionViewModel.getAllWishes().observe(viewOrLifeCycleOwner, ::onWishesChanged)
        lifecycleScope.launch { wishCollectionViewModel.wishState.collect(WishResponseCollector(this@ProductCardFragment)) }
        lifecycleScope.launch { wishCollectionViewModel.unWishState.collect(UnWishResponseCollector(this@ProductCardFragment)) }
        wishCollectionViewModel.deleteWishFromCollectionResult.observe(viewOrLifeCycleOwner) {
            mProductToUnWish?.let {
                adapter.removeProduct(it)
            }
        }
    }

    /**
     * Matches each product by productDetailsId or, when that is blank, productReferenceId,
     * comparing stripped legacy ids and ignoring case; if several details match, the last one
     * wins. Products with no match keep whatever details they had. Before the carousel is built,
     * the details stay on the Product objects themselves.
     */
    private fun onProductDetailsChanged(productDetailsList: List<ProductDetails>?) {
        if (productDetailsList != null && productDetailsList.isNotEmpty()) {
            products.forEach { product ->
                productDetailsList.forEach { productDetails ->
                    (
                        product.productDetailsId?.takeIf { !it.isBlank() }
                            ?: product.productReferenceId?.takeIf { it.isNotBlank() }
                        )?.let { detailsId ->
                        if (getStrippedLegacyId(detailsId).equals(getStrippedLegacyId(productDetails.id), true)) {
                            product.productDetails = productDetails
                        }
                    }
                }
                if (product.productDetails == null) {
                    Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
                        "ProductCardFragment.onProductDetailsChanged noMatch %s",
                        product.detailsDebugSummary()
                    )
                }
            }
        }
        Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
            "ProductCardFragment.onProductDetailsChanged incomingDetails=%d products=%d withDetailsId=%d withDetails=%d",
            productDetailsList?.size ?: 0,
            products.size,
            products.count { !it.productDetailsId.isNullOrBlank() },
            products.count { it.productDetails != null }
        )

        getSaleInfo()

        if (isDataLoaded) {
            // Posting queues the adapter update on the carousel's message queue instead of running
            // it inside the current callback.
            binding.carousel.post {
                adapter.updateProducts(products)
            }
        }
    }

    /**
     * Also builds the carousel when data has not loaded yet. A failed or empty review result
     * arrives here as an empty list, so it still builds the carousel and ends the skeleton.
     * Reviews are matched to the stripped productDetailsId, ignoring case.
     */
    private fun onProductReviewsDetailsChanged(productReviewsDetailsList: List<ProductReviews>?) {
        if (productReviewsDetailsList != null && productReviewsDetailsList.isNotEmpty()) {
            products.forEach { product ->
                productReviewsDetailsList.forEach { productReviewsDetails ->
                    if (getStrippedLegacyId(product.productDetailsId).equals(productReviewsDetails.productId, true)) {
                        product.productReviews = productReviewsDetails
                    }
                }
            }
        }

        if (isDataLoaded) {
            binding.carousel.post {
                adapter.updateProducts(products)
            }
        } else {
            initCarousel()
        }
        // Set after initCarousel, so the first call builds the carousel and later calls only
        // refresh the adapter.
        isDataLoaded = true
        markInitialProductCardContentReady()
    }

    /**
     * Attaches each wish to the product with the same id, ignoring case. Products with no wish in
     * the list keep their current one.
     */
    private fun onWishesChanged(wishes: List<Wish>?) {
        if (wishes != null && wishes.isNotEmpty()) {
            products.forEach { product ->
                wishes.forEach { wish ->
                    if (product.id.equals(wish.productId, true)) {
                        product.wish = wish
                    }
                }
            }
        }
        if (isDataLoaded) {
            binding.carousel.post {
                adapter.updateProducts(products)
            }
        }
    }

    /**
     * Replaces the list reference and asks for details again; the adapter is refreshed when those
     * details arrive. An empty list instead posts RemoveProductCardCarouselEvent.
     */
    fun updateProducts(products: Products, dataSource: Int, forceChange: Boolean) {
        if (dataSource != this.dataSource && !forceChange) return

        if (products.products.isNotEmpty()) {
            this.products = products.products
            Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
                "ProductCardFragment.updateProducts dataSource=%d force=%s products=%d withDetailsId=%d withDetails=%d",
                dataSource,
                forceChange,
                this.products.size,
                this.products.count { !it.productDetailsId.isNullOrBlank() },
                this.products.count { it.productDetails != null }
            )
            fetchProductDetails()
        } else {
            MainBus.sBus.post(RemoveProductCardCarouselEvent())
        }
    }

    /**
     * Removes products whose id matches one of the given LTK products, from both the fragment's
     * list and the adapter.
     */
    fun removeProducts(ltks: ArrayList<LtkWithProduct>, dataSource: Int, forceChange: Boolean) {
        if (dataSource != this.dataSource && !forceChange) return

        if (ltks.isNotEmpty()) {
            val productsToRemove = ArrayList<Product>()
            this.products.forEach { product ->
                ltks.forEach { ltkWithProduct ->
                    if (product.id.eq(ltkWithProduct.product.id)) {
                        productsToRemove.add(product)
                    }
                }
            }
            if (productsToRemove.isNotEmpty()) {
                this.products.removeAll(productsToRemove)
                productsToRemove.forEach { product ->
                    adapter.removeProduct(product)
                }
            }
        }
    }

    /**
     * A product without productDetailsId is ignored. Otherwise the product is remembered and the
     * existing wishes are requested; the answer reaches processMakeWish through makeWishObserver.
     */
    override fun wishForProduct(product: Product) {
        val productId = product.productDetailsId?.let { it } ?: return

        mProductToWish = product
        wishCollectionViewModel.getWishesForProductDetailsId(productId)
    }

    /**
     * Shared products are wished directly, without the duplicate check.
     */
    override fun wishForSharedProduct(product: Product?) {
        product?.run {
            wishCollectionViewModel.wishForProduct(this@run)
        }
    }

    /**
     * Needs an attached activity and shows only one dialog at a time. The dialog cannot be
     * cancelled, so the user must pick Add, which makes the wish, or Cancel, which drops the
     * pending wish.
     */
    private fun showAddDuplicateWishAlert(product: Product) {
        val activityContext = activity ?: return

        if (isAddDuplicateAlertShown) return
        isAddDuplicateAlertShown = true

        val alertLayout = DuplicateWishAlertLayoutBinding.inflate(layoutInflater)
        if (product.imageUrl != null) {
            alertLayout.productImage.load(activityContext, product.imageUrl, product.id, false)
        } else {
            alertLayout.productImage.load(activityContext, R.drawable.ic_no_product_image)
        }
        alertLayout.productImage.isClickable = false
        val alert = AlertDialog.Builder(activityContext).apply {
            setView(alertLayout.root)
            setPositiveButton(R.string.add) { dialog, _ ->
                makeWish(product)
                dialog.dismiss()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                unDupe(product)
                // make sure not to wish this product once dialog is closed
                mProductToWish = null
                dialog.dismiss()
            }
            setCancelable(false)
        }.create()

        // Button colors are set on show, because AlertDialog buttons do not exist until the dialog
        // is shown.
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activityContext, R.color.runway_system_red_500))
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activityContext, R.color.runway_text_color_text_stronger))
        }

        alert.setOnDismissListener {
            isAddDuplicateAlertShown = false
        }

        alert.show()
    }

    private fun makeWish(product: Product?) {
        product?.run {
            wishCollectionViewModel.wishForProduct(this@run)

        }
    }

    /**
     * Clears the wish on the first equal product so its card shows as not wished, then refreshes
     * the adapter if the carousel exists.
     */
    private fun unDupe(dupeProduct: Product) {
        val product = products.firstOrNull {
            it == dupeProduct
        }
        product?.wish = null
        if (isDataLoaded) {
            binding.carousel.post {
                adapter.updateProducts(products)
            }
        }
    }

    override fun unWishForSharedProduct(product: Product?) {
        product?.run {
            wishCollectionViewModel.unWishForProduct(this@run)
        }
    }

    /**
     * In wish-collection mode with a collection id, deletes the matching wish from that collection
     * and notifies the owner; if no wish matches, nothing is sent. In every other case the product
     * is unwished globally.
     */
    override fun unWishForProduct(product: Product) {
        mProductToUnWish = product
        if (dataSource == WISH_COLLECTION_DATA_SOURCE && wishCollection.id.isNotEmpty()) {
            val wish = wishes.firstOrNull {
                it.productId.equals(product.id, true)
            }
            if (wish != null) {
                wishCollectionViewModel.deleteWishFromCollection(wishCollection.id, wish)
                removeFromWishCollection(wish)
            }
        } else {
            wishCollectionViewModel.unWishForProduct(product)
        }
    }

    /**
     * Used to open the ProductCardFragment to a specific product
     */
    fun setCurrentProductCard(id: String, showScrolling: Boolean) {
        // set current position
        val pos = getItemPositionById(id)
        // An unknown id gives -1: nothing scrolls, and setAdapterPosition(-1) ends in its
        // index-exception handler.
        if (pos >= 0) {
            if (showScrolling) {
                // Marks the scroll as programmatic, so onPageScrolled posts the slide change once
                // it settles.
                isAutoScrolling = true
                scrollToPosition(true, pos)
            } else {
                animateIn()
                scrollToPosition(false, pos)
            }
        }
        setAdapterPosition(pos)
    }

    /**
     * Tries the requested page, then the last page, then the first, and logs if all three throw
     * IllegalArgumentException.
     */
    private fun scrollToPosition(smooth: Boolean, pos: Int) {
        try {
            doScroll(smooth, pos)
        } catch (ex: IllegalArgumentException) {
            // catch if pos is < 0 or > itemCount
            try {
                // swallow any exception and try at last position instead
                doScroll(smooth, adapter.itemCount - 1)
            } catch (ex: IllegalArgumentException) {
                try {
                    doScroll(smooth, 0)
                } catch (ex: IllegalArgumentException) {
                    Timber.e(ex, "Unable to scroll product carousel to 1st or last pos")
                }
            }
        }
    }

    private fun doScroll(smooth: Boolean, pos: Int) {
        binding.carousel.setCurrentItem(pos, smooth)
    }

    /**
     * Shows the carousel and plays an alpha animation together with a slide of translationY from
     * 100 to 0, eased with CircEaseOut over 300 ms.
     */
    private fun animateIn() {
        binding.carousel.visibility = View.VISIBLE

        val slideAnimator = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(binding.carousel, "alpha", 100f)
        val glider = ObjectAnimator.ofFloat(binding.carousel, "translationY", 100f, 0f)
        val translationAnim = Glider.glide(Skill.CircEaseOut, 300f, glider)

        slideAnimator.playTogether(alphaAnimator, translationAnim)

        slideAnimator.duration = 300
        slideAnimator.addListener(AnimateInListener())
        slideAnimator.start()
    }

    /**
     * Plays the reverse slide, from 0 to 100 with alpha going to 0. At its end it hides the
     * carousel and calls done; a NullPointerException in either is swallowed.
     */
    fun animateOut(done: () -> Unit) {
        val slideAnimator = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(binding.carousel, "alpha", 0f)
        val transAnim = Glider.glide(Skill.CircEaseOut, 300f, ObjectAnimator.ofFloat(binding.carousel, "translationY", 0f, 100f))
        slideAnimator.playTogether(alphaAnimator, transAnim)
        slideAnimator.duration = 300
        slideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isFinishing = true
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                try {
                    binding.carousel.visibility = (View.GONE)
                    done()
                } catch (ex: NullPointerException) {}
            }

            override fun onAnimationRepeat(animation: Animator) {}

        })
        slideAnimator.start()
    }

    /**
     * Replaces the contents in place, so the same list object is kept.
     */
    fun setLtks(ltks: List<LtkWithPublisher>) {
        ltksWithPublisher.clear()
        ltksWithPublisher.addAll(ltks)
    }

    /**
     * Missing arguments leave an empty product list and the default from value. selectedProduct is
     * taken from the arguments only while it is empty, so an id set earlier through update() is
     * kept.
     */
    private fun handleArguments() {
        this.arguments?.apply {
            products = (this.getSerializable(ARG_PRODUCTS) as? Products)?.products ?: mutableListOf()
            from = this.getString(ARG_FROM) ?: "type=product-image"
            if (selectedProduct.count() == 0)
                this.getString(ARG_SELECTED_PRODUCT)?.let {
                    selectedProduct = it
                }
        }
    }

    /**
     * Returns -1 when no product id matches, ignoring case.
     */
    private fun getItemPositionById(id: String?): Int {
        return products.indexOfFirst {
            it.id.equals(id, true)
        }
    }

    /**
     * Called from onCreate and after updateProducts; logs the counts and asks the view model for
     * details of every product.
     */
    private fun fetchProductDetails() {
        Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
            "ProductCardFragment.fetchProductDetails products=%d withDetailsId=%d withDetails=%d selectedProduct=%s",
            products.size,
            products.count { !it.productDetailsId.isNullOrBlank() },
            products.count { it.productDetails != null },
            selectedProduct
        )
        productCardViewModel.loadProductDetails(products)
    }

    private fun initProductCardViewModel() {
        // Detail results are converted with toNewProductDetails before merging; failed or empty
        // results are ignored.
        productCardViewModel.resultSource.observe(viewOrLifeCycleOwner) { result ->
            if (result != null && result.isSuccessful && result.data != null) {
                val productDetails = result.data.productDetails
                if (!productDetails.isNullOrEmpty()) {
                    val productList = ArrayList<ProductDetails>()
                    result.data.productDetails?.forEach { productList.add(it.toNewProductDetails()) }
                    onProductDetailsChanged(productList)
                }
            }
        }
        // A failure is passed on as an empty list, so the carousel is still built.
        productCardViewModel.resultReviewSource.observe(viewOrLifeCycleOwner) { result ->
            if (result != null && result.isSuccessful && result.data != null && result.data.productReviews.isNotEmpty()) {
                onProductReviewsDetailsChanged(result.data.productReviews)
            }else{
                onProductReviewsDetailsChanged(emptyList())
            }
        }

        productCardViewModel.result.observe(viewOrLifeCycleOwner) { response ->
            if (response.data != null) {
                when (response.status) {
                    ApiResponse.Status.SUCCESS -> {
                        // On success the product list is replaced by the response's list. A
                        // non-empty list is added to the adapter, or builds the carousel if data
                        // has not loaded yet; then the skeleton is released.
                        products = response.data.productList?.toMutableList() ?: mutableListOf()
                        if (products.isEmpty()) {
                            val errorList = arrayListOf<String>()
                            ltksWithPublisher.forEach { ltk ->
                                products.forEach { product ->
                                    errorList.add(ltk.publisher?.profile?.accountId.toString() + "_" + getStrippedLegacyId(product.productDetailsId))
                                }
                            }
                        } else{
                            if (isDataLoaded) {
                                binding.carousel.post {
                                    adapter.addProducts(products)
                                }
                            } else {
                                initCarousel()
                            }
                            isDataLoaded = true
                            markInitialProductCardContentReady()
                        }
                    }
                    ApiResponse.Status.ERROR -> {
                        // On error the adapter's loading state is stopped.
                        adapter.stopLoading()
                    }
                    else -> {
                        // noop
                    }
                }
            }
        }
    }

    /**
     * Ignored once the exit animation has started, and for negative positions. It marks the scroll
     * as programmatic and smooth-scrolls, since the single-argument setCurrentItem is smooth.
     */
    override fun scrollTo(position: Int) {
        if (isFinishing || position < 0) return

        isAutoScrolling = true
        setAdapterPosition(position)
        binding.carousel.apply {
            setCurrentItem(position)
        }
    }

    /**
     * Fetches the wish for one product on the io scheduler. runWhenDone receives the first wish,
     * or null on error, and is called on that io thread, since no observeOn is applied. A null
     * productId or a null Single calls runWhenDone(null) at once.
     */
    override fun fetchUserWish(productId: String?, runWhenDone: (wish: Wish?) -> Unit)  {
        productId?.run {
            val disposable = CompositeDisposable()
            wishListFetcher.fetchWishForProductsRx(arrayOf(this))?.let { single ->
                single.subscribeOn(Schedulers.io())
                    .subscribeBy({ runWhenDone(null) },
                        { wishes -> runWhenDone(wishes?.wishes?.getOrNull(0)) })
                    .addTo(disposable)
                return
            }
        }
        runWhenDone(null)
    }

    /**
     * Changes the existing product and LTK lists in place, rather than replacing them, and sets
     * the selected id, which handleArguments then leaves alone.
     */
    fun update(products: List<Product>?, productId: String, ltks: List<LtkWithPublisher>) {
        this.products.clear()
        products?.let { this.products.addAll(products) }
        ltksWithPublisher.clear()
        ltksWithPublisher.addAll(ltks)
        selectedProduct = productId
    }

    override fun onDestroyView() {
        Timber.d("Setting adapter to null")
        // The reveal job, skeleton fade and layout listener are torn down before the view goes
        // away. Clearing the end action keeps a late fade from touching the disposed skeleton.
        // Nulling the adapter detaches it from the ViewPager2.
        initialProductCardRevealJob?.cancel()
        removeTreeObserverListener()
        if (::binding.isInitialized) {
            binding.productCardInitialSkeleton.animate()
                .withEndAction(null)
                .setListener(null)
                .cancel()
            binding.productCardInitialSkeleton.disposeComposition()
            binding.carousel.adapter = null
        }
        // Resetting both flags makes the next view rebuild the carousel and reattach the same lazy
        // adapter instance.
        isCarouselInit = false
        isDataLoaded = false
        super.onDestroyView()
    }
}
