/*
 * Shows a swipeable carousel of product cards and keeps each card's details, wish state and sale
 * info current while the user browses. Arguments read in onCreate fill the shared mProducts list
 * and the id of the card to open. onViewCreated registers observers before requesting details,
 * then sets up the carousel and jumps to that card. Detail and wish results are merged into
 * mProducts and pushed to the adapter with a post on the carousel view. A wish request parks its
 * product in mProductToWish; the reply arrives through a forever-observer that may run a duplicate
 * check on the IO dispatcher, and success is announced on MainBus 100 ms after the view model
 * emits.
 */
package com.cyrorio.liketoknowit.productcard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.patcher.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.productcard.model.ProductCardViewModel
import com.cyrorio.liketoknowit.productcard.model.ProductDetails
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.IsSharedWithMeDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.UnWishForProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct
import com.cyrorio.liketoknowit.wishes.CheckDuplicateWishes
import com.yarolegovich.discretescrollview.DiscreteScrollView

import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Implements the adapter's callback interfaces itself, so each card asks this fragment to scroll,
 * wish, unwish, and report sharing, sale and lifecycle owners.
 */
class ProductCarouselFragment : BaseFragment(), LifeCycleDelegate,
    WishForProductDelegate, ScrollDelegate, IsSharedWithMeDelegate,
    AvailableSaleDelegate {

    private val appDatabase: AppDatabase by inject()
    /**
     * Comes from Koin rather than viewModels(), so the forever-observer registered on it in
     * onCreate has to be removed by hand in onDestroy.
     */
    private val mWishCollectionViewModel: WishCollectionViewModel by inject()

    private val mProductCardViewModel: ProductCardViewModel by viewModels()
    /**
     * Built on first access, which comes after handleArguments, so the search flags and ids are
     * already set. The list object passed in is whichever one mProducts holds at that moment;
     * reassigning mProducts later does not swap it, so newer lists reach the adapter through
     * updateProducts or addProducts.
     */
    private val mProductCarouselAdapter: ProductCarouselAdapter by lazy {
        ProductCarouselAdapter(
            mProducts,
            requireActivity(),
            scrollDelegate = this,
            wishForProductDelegate = this,
            isSharedWithMeDelegate = this,
            availableSaleDelegate = this,
            lifeCycleDelegate = this,
            fromSearch = fromSearch,
            algoliaObjectID = algoliaObjectID,
            algoliaQueryID = algoliaQueryID
        ).apply {
            // Seeds the adapter with the current mLtks. The fragment's setLtks later changes only
            // the fragment's own list.
            setLtks(mLtks)
        }
    }

    /**
     * Shared working list. Detail and wish merges mutate it in place, while updateProducts,
     * handleArguments and the getResult observer replace it entirely.
     */
    private var mProducts = mutableListOf<Product>()
    private var mLtks = mutableListOf<LtkWithPublisher>()
    /**
     * Id of the card to open first. It is taken from arguments only while still empty.
     */
    private var mSelectedProduct: String = ""
    private var fromSearch: Boolean = false
    private var algoliaObjectID: String = ""
    private var algoliaQueryID: String = ""
    /**
     * Filled by getSaleInfo and handed to cards through getSale.
     */
    private var mSale: Sale? = null

    /**
     * Reset in onDestroyView so that a recreated view gets the listener and adapter set up again.
     */
    @Volatile
    private var isCarouselInit = false

    /**
     * Set before each programmatic scroll so the next onScrollEnd skips the detail load and swipe
     * tracking once, then clears the flag.
     */
    @Volatile
    private var isAutoScrolling = false

    var mIsSharedWithMe = false

    /**
     * Single pending slot. A second wish request before the first completes overwrites it.
     */
    @Volatile
    private var mProductToWish: Product? = null

    @Volatile
    private var mProductToUnWish: Product? = null

    /**
     * -1 matches neither constant in the companion object, so updateProducts and removeProducts
     * act only when forced until the host assigns a source.
     */
    var mDataSource: Int = -1
    var mWishCollection = WishCollection()
    var mWishes = listOf<Wish>()
    /**
     * Called by unWishForProduct after a collection delete. The default does nothing.
     */
    var mRemoveFromWishCollection: (wish: Wish) -> Unit = {}

    override val trackingName: String
        get() {
        return TRACKING_NAME
    }

    override val layoutResourceId: Int?
        get() {
        return R.layout.product_card_carousel_layout
    }

    override fun getLifeCycleOwner(): LifecycleOwner {
        return this
    }

    /**
     * Reading viewLifecycleOwner without a view throws, so before the view exists or after it is
     * destroyed the fragment itself is returned.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner {
        return if (view == null) this@ProductCarouselFragment else this@ProductCarouselFragment.viewLifecycleOwner
    }

    override fun getLifeCycleFragment(): Fragment {
        return this
    }

    override fun getLifeCycleActivity(): FragmentActivity {
        return requireActivity()
    }

    override fun isSharedWithMe(): Boolean {
        return mIsSharedWithMe
    }

    override fun getSale(): Sale? {
        return mSale
    }

    /**
     * Kept in a field so the exact same instance can be removed in onDestroy.
     */
    private val makeWishObserver = Observer<List<Wish>> {
        processMakeWish(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleArguments()
        // Registered in onCreate and removed in onDestroy, so wish lookups are delivered even
        // while no view exists.
        mWishCollectionViewModel.wishesSource.observeForever(makeWishObserver)
    }

    /**
     * Order matters. Observers must be live before fetchProductDetails so its results are caught.
     * initCarousel then jumps to the selected card. getSaleInfo runs last, using whatever details
     * are present; onProductDetailsChanged repeats it once details arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initProductCardViewModel()
        initWishCollectionViewModel()
        fetchProductDetails()
        initCarousel()
        getSaleInfo()
    }

    private val adapter: ProductCarouselAdapter by lazy { mProductCarouselAdapter }

    /**
     * Set when the exit animation starts. From then on, scrollTo requests from cards are ignored.
     */
    @Volatile
    private var isFinishing = false

    /**
     * Called once per view from onViewCreated. It wires the listener, the touch helper and the
     * adapter, then positions the carousel on mSelectedProduct.
     */
    private fun initCarousel() {
        // Guards the listener and adapter setup so it runs once per fragment view.
        if (isCarouselInit) return
        isCarouselInit = true

        // A user swipe that settles on a card loads that card's details and logs a swipe event.
        // The end of a programmatic scroll only clears isAutoScrolling.
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.addScrollStateChangeListener(object : DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {
            override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                if (!isAutoScrolling) {
                    if(adapterPosition >= 0) {
                        setAdapterPosition(adapterPosition)
                        AmplitudeTrackingManager.productCarouselEvent(mProductCarouselAdapter.carouselData,"/$TRACKING_NAME/page/swipe")
                    }
                }
                else {
                    //should only hit this for auto scrolled cards
                    isAutoScrolling = false
                }
            }
            override fun onScroll(
                scrollPosition: Float,
                currentPosition: Int,
                newPosition: Int,
                currentHolder: RecyclerView.ViewHolder?,
                newCurrent: RecyclerView.ViewHolder?
            ) { /*No Op*/ }

            override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) { /*No Op*/ }

        })
        // The adapter doubles as the completion contract for the swipe-and-drag helper, which
        // ItemTouchHelper attaches to the carousel.
        val transformer: SwipeAndDragHelper = SwipeAndDragHelper(adapter as SwipeAndDragHelper.ActionCompleteContract)
        val touchHelper = ItemTouchHelper(transformer)
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.adapter = adapter
        touchHelper.attachToRecyclerView(view?.findViewById<DiscreteScrollView>(R.id.carousel))
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.setOverScrollEnabled(true)
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.setSlideOnFling(false)
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.setItemTransitionTimeMillis(100)
        // Stays hidden until animateIn shows it. That happens only on the non-scrolling path of
        // setCurrentProductCard when the id is found.
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.visibility = View.GONE

        // Passing false jumps straight to the card and plays the entry animation instead of smooth
        // scrolling.
        setCurrentProductCard(mSelectedProduct, false)
    }

    /**
     * Collects advertiserName from every product whose details are loaded and asks AvailableSale
     * for a match on the calling thread. Before any details arrive, the list is empty. It returns
     * early when the fragment has no context.
     */
    private fun getSaleInfo() {
        if (context == null) return
        var ids = mutableListOf<String>()
        mProducts.forEach {
            it.productDetails?.advertiserName?.let { advertiserId ->
                ids.add(advertiserId)
            }
        }
        context?.let {
            mSale = AvailableSale.getInstance(it).get(ids)
        }
    }

    /**
     * Clamps a position one past the end back by one: with 5 products, 5 becomes 4. Larger or
     * negative positions, such as -1 from setCurrentProductCard, throw inside the try and are
     * logged.
     */
    private fun setAdapterPosition(position: Int) {
        if (mProducts.isEmpty()) return
        var tempPosition = position
        if (position >= mProducts.size) {
            tempPosition = position - 1
        }
        try {
            // Only cards still missing details trigger a load and move the adapter's
            // currentPosition. Cards that already have details leave currentPosition unchanged.
            if (!mProducts[tempPosition].hasDetails()) {
                mProductCardViewModel.loadSingleProductDetails(mProducts[tempPosition])
                adapter.currentPosition = position
            }
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e, "Product Card Carousel adapter position is outside the bounds of mProducts")
        }
    }

    /**
     * Handles the wish list returned for the pending product's details id. If no wishes exist, the
     * product is wished at once. Otherwise the first ltk containing the product supplies a
     * publisher profile id. When that id is present, CheckDuplicateWishes either shows the
     * duplicate alert or adds normally. Without a publisher id, the product is wished directly.
     */
    private fun processMakeWish(wishes: List<Wish>?) {
        var checkWishesJob: Job? = null
        if (wishes.isNullOrEmpty()) {
            makeWish(mProductToWish)
        } else {
            val ltkWithPublisher =
                mLtks.firstOrNull { it.products?.any { ltkProduct -> ltkProduct == mProductToWish } == true }
                    ?: LtkWithPublisher()
            val publisherLtkId = ltkWithPublisher.publisher?.profile?.id

            if (publisherLtkId != null) {
                // Tied to the fragment's lifecycleScope rather than the view's, and run on the IO
                // dispatcher because the check reads appDatabase.
                checkWishesJob = lifecycleScope.launch(Dispatchers.IO) {
                    mProductToWish?.let { productToWish ->
                        CheckDuplicateWishes(
                            delegate = this@ProductCarouselFragment,
                            appDatabase = appDatabase,
                            ltk = ltkWithPublisher,
                            product = productToWish,
                            showDupeAlert = { showAddDuplicateWishAlert(productToWish) },
                            addNormally = { makeWish(productToWish) }
                        ).check(wishes)
                    }
                }
            }

            // A null job means no publisher id was found, so there is nothing to compare against.
            if (checkWishesJob == null) {
                makeWish(mProductToWish)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mWishCollectionViewModel.wishesSource.removeObserver(makeWishObserver)
    }

    private fun initWishCollectionViewModel() {
        // Any change to the stored wishes is merged onto matching products and redrawn.
        mWishCollectionViewModel.getAllWishes().observe(viewLifecycleOwner, Observer<List<Wish>> {
            onWishesChanged(it)
        })

        // The response itself is unused. After 100 ms the pending product is announced on MainBus
        // and the slot cleared; if no product is pending, nothing is posted.
        mWishCollectionViewModel.getWishSource().observe(viewLifecycleOwner, Observer { response ->
            mProductToWish?.let {
                Handler(Looper.getMainLooper()).postDelayed({
                    MainBus.sBus.post(WishForProduct(it))
                    mProductToWish = null
                }, 100)
            }
        })

        mWishCollectionViewModel.getUnWishSource().observe(viewLifecycleOwner, Observer { response ->
            mProductToUnWish?.let {
                Handler(Looper.getMainLooper()).postDelayed({
                    MainBus.sBus.post(UnWishForProduct(it))
                    mProductToUnWish = null
                }, 100)
            }
        })

        // A finished collection delete removes the pending unwish product from the adapter. The
        // pending slot is cleared only by the unwish-source observer above.
        mWishCollectionViewModel.deleteWishFromCollectionResult.observe(viewLifecycleOwner, Observer { response ->
            mProductToUnWish?.let {
                mProductCarouselAdapter.removeProduct(it)
            }
        })
    }

    /**
     * Attaches each detail to every product whose productDetailsId matches its id, ignoring case.
     * Sale info is then recomputed and the adapter refreshed inside a post, which is skipped when
     * there is no view.
     */
    private fun onProductDetailsChanged(productDetails: List<ProductDetails>?) {
        if (!productDetails.isNullOrEmpty()) {
            mProducts.forEach { product ->
                productDetails.forEach {
                    if (product.productDetailsId?.equals(it.id, true) == true)
                        product.productDetails = it
                }
            }
        }
        getSaleInfo()
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.post {
            adapter.updateProducts(mProducts)
        }

    }

    /**
     * Matches wishes to products by product id, ignoring case. If several match, the last one
     * wins. Products with no match keep their previous wish value.
     */
    private fun onWishesChanged(wishes: List<Wish>?) {
        if (!wishes.isNullOrEmpty()) {
            mProducts.forEach { product ->
                wishes.forEach {
                    if (product.id.equals(it.productId, true))
                        product.wish = it
                }
            }
        }
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.post {
            adapter.updateProducts(mProducts)
        }
    }

    /**
     * Ignored unless the caller's source matches mDataSource or forceChange is set. An empty or
     * null list asks the host, through MainBus, to remove the carousel. Otherwise the list is
     * replaced and details are reloaded, and the adapter receives them through the observers.
     */
    fun updateProducts(products: Products, dataSource: Int, forceChange: Boolean) {
        if (dataSource == mDataSource || forceChange) {
            val productList = products.products
            if(productList.isNullOrEmpty()) {
                MainBus.sBus.post(RemoveProductCardCarouselEvent())
            }
            else {
                mProducts = productList
                fetchProductDetails()
            }
        }
    }

    /**
     * Same source gate as updateProducts. Products whose id matches any given product id (ignoring
     * case) are dropped from mProducts and then removed from the adapter one by one. For example,
     * ids A and C out of A, B, C leave only B.
     */
    fun removeProducts(ltks: ArrayList<LtkWithProduct>, dataSource: Int, forceChange: Boolean) {
        if (dataSource == mDataSource || forceChange) {
            if(ltks.isNotEmpty()) {
                val removeProducts = mutableListOf<Product>()
                mProducts.forEach {
                    ltks.forEach { removing ->
                        if (it.id.equals(removing.product.id, true)) {
                            removeProducts.add(it)
                        }
                    }
                }

                if(removeProducts.isNotEmpty()) {
                    mProducts.removeAll(removeProducts)
                    removeProducts.forEach {
                        mProductCarouselAdapter.removeProduct(it)
                    }
                }
            }
        }
    }

    /**
     * Products without a productDetailsId are ignored. For the rest, the existing wishes come back
     * through wishesSource to processMakeWish.
     */
    override fun wishForProduct(product: Product) {
        product.productDetailsId?.let {
            mProductToWish = product
            mWishCollectionViewModel.getWishesForProductDetailsId(it)
        }
    }

    /**
     * Prevents a second duplicate dialog from stacking. The flag is cleared by the dismiss
     * listener.
     */
    private var isAddDuplicateAlertShown = false
    /**
     * Asks whether to add a product the user already wished. Add wishes it anyway; Cancel clears
     * the card's wish mark and drops the pending product. Because the dialog is not cancelable,
     * one of the two must be chosen.
     */
    internal fun showAddDuplicateWishAlert(product: Product) {
        activity?.let {
            if (!isAddDuplicateAlertShown) {
                isAddDuplicateAlertShown = true
                // Inflated without a parent because the dialog supplies its own container.
                val dialogView = layoutInflater.inflate(R.layout.duplicate_wish_alert_layout, null)

                if (product.imageUrl != null) {
                    dialogView.findViewById<RsGlideImageView>(R.id.product_image).load(it, product.imageUrl, product.id, false)
                } else {
                    dialogView.findViewById<RsGlideImageView>(R.id.product_image).load(it, R.drawable.ic_no_product_image)
                }

                dialogView.findViewById<RsGlideImageView>(R.id.product_image).isClickable = false

                val builder: AlertDialog.Builder = AlertDialog.Builder(it)

                builder.setView(dialogView)
                        .setPositiveButton(R.string.add) { dialogInterface, _ ->
                            makeWish(product)
                            dialogInterface.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                            unDupe(product)
                            mProductToWish = null
                            dialogInterface.dismiss()
                        }
                        .setCancelable(false)

                val alertDialog = builder.create()
                // Buttons exist only once the dialog is shown, so they are recolored in the show
                // listener.
                alertDialog.setOnShowListener { dialog ->
                    val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    positiveButton.setTextColor(ContextCompat.getColor(it, R.color.red))

                    val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    negativeButton.setTextColor(ContextCompat.getColor(it, R.color.medium_gray))
                }

                alertDialog.setOnDismissListener {
                    isAddDuplicateAlertShown = false
                }
                alertDialog.show()
            }
        }
    }

    /**
     * A null product does nothing.
     */
    internal fun makeWish(product: Product?) {
        product?.let {
            mWishCollectionViewModel.wishForProduct(it)
        }
    }

    /**
     * Finds the card by equality, clears its wish and redraws, so a cancelled duplicate does not
     * appear wished.
     */
    private fun unDupe(dupeProduct: Product) {
        mProducts.firstOrNull { it == dupeProduct }?.apply {
            wish = null
        }
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.post {
            adapter.updateProducts(mProducts)
        }
    }

    /**
     * In a wish collection with a non-empty id, the wish for this product (matched by product id,
     * ignoring case) is deleted from the collection and reported through
     * mRemoveFromWishCollection. If no wish matches, nothing is deleted. Any other source unwishes
     * globally.
     */
    override fun unWishForProduct(product: Product) {
        mProductToUnWish = product
        if(mDataSource == WISH_COLLECTION_DATA_SOURCE && mWishCollection.id.isNotEmpty()) {
            mWishes.firstOrNull { it.productId.equals(product.id, true) }?.let {
                mWishCollectionViewModel.deleteWishFromCollection(mWishCollection.id, it.id)
                mRemoveFromWishCollection(it)
            }
        }
        else {
            mWishCollectionViewModel.unWishForProduct(product)
        }

    }

    /**
     * An id that is not found gives -1, which skips both scroll paths. The following
     * setAdapterPosition(-1) is caught and logged. Smooth scrolling sets isAutoScrolling so its
     * scroll end is not treated as a swipe.
     */
    fun setCurrentProductCard(selectedProductId: String, showScrolling: Boolean) {

        val selectedPosition = getItemPositionById(selectedProductId)
        if (selectedPosition >= 0) {

            when (showScrolling) {
                true -> {
                    isAutoScrolling = true
                    view?.findViewById<DiscreteScrollView>(R.id.carousel)?.smoothScrollToPosition(selectedPosition)
                }
                else -> {
                    animateIn()
                    // Keeps two neighbouring cards laid out off screen on each side during the
                    // jump.
                    view?.findViewById<DiscreteScrollView>(R.id.carousel)?.offscreenItems = 2
                    view?.findViewById<DiscreteScrollView>(R.id.carousel)?.scrollToPosition(selectedPosition)
                }
            }
        }
        setAdapterPosition(selectedPosition)
    }

    /**
     * Shows the carousel, sliding it up 100 px with a circular ease-out over 300 ms, and tells
     * HomeActivity once the animation ends. If the activity is not a HomeActivity, the cast fails
     * and is caught and printed.
     */
    private fun animateIn() {
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view?.findViewById<DiscreteScrollView>(R.id.carousel), "alpha", 100F),
            Glider.glide(
                Skill.CircEaseOut,
                300f,
                ObjectAnimator.ofFloat(view?.findViewById<DiscreteScrollView>(R.id.carousel), "translationY", 100F, 0F)
            )
        )
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                try {
                    (activity as HomeActivity).setShowingProductCardCarousel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animatorSet.start()
    }

    /**
     * Reverse of animateIn: fades the carousel out and slides it down 100 px. It sets isFinishing
     * when the animation starts, then hides the view and calls done when it ends. A
     * NullPointerException thrown there is swallowed.
     */
    fun animateOut(done: () -> Unit) {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view?.findViewById<DiscreteScrollView>(R.id.carousel), "alpha", 0F),
            Glider.glide(
                Skill.CircEaseOut,
                300f,
                ObjectAnimator.ofFloat(view?.findViewById<DiscreteScrollView>(R.id.carousel), "translationY", 0F, 100F)
            )
        )
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isFinishing = true
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    view?.findViewById<DiscreteScrollView>(R.id.carousel)?.visibility = View.GONE
                    done()
                } catch (e: NullPointerException) {

                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    /**
     * Replaces the contents in place, keeping the same list object.
     */
    fun setLtks(ltks: List<LtkWithPublisher>) {
        mLtks.clear()
        mLtks.addAll(ltks)
    }

    /**
     * A missing products argument makes requireNonNull throw a NullPointerException. Missing
     * strings fall back to "".
     */
    private fun handleArguments() {
        arguments?.let {
            mProducts =
                (Objects.requireNonNull(it.getSerializable(ARG_PRODUCTS)) as Products).products
            if(mSelectedProduct.isEmpty()) {
                mSelectedProduct =
                    it.getString(ARG_SELECTED_PRODUCT) ?: ""
            }
            fromSearch = it.getBoolean(FROM_SEARCH)
            algoliaObjectID = it.getString(ALGOLIA_OBJECT_ID) ?: ""
            algoliaQueryID = it.getString(ALGOLIA_QUERY_ID) ?: ""
        }
    }

    /**
     * Case-insensitive match on product id. Returns -1 when nothing matches.
     */
    private fun getItemPositionById(selectedProductId: String): Int =
        mProducts.indexOfFirst { it.id.equals(selectedProductId, true) }

    private fun fetchProductDetails() {
        mProductCardViewModel.loadProductDetails(mProducts)
    }

    /**
     * Three streams feed the cards. Live details and successful non-empty result-source details
     * are merged into mProducts. A SUCCESS from getResult replaces mProducts with the returned
     * list and appends it to the adapter. An ERROR stops the adapter's loading state, but only
     * when the response carries data.
     */
    private fun initProductCardViewModel() {
        mProductCardViewModel.getLiveProductDetails().observe(viewLifecycleOwner, Observer { productDetails ->
            onProductDetailsChanged(productDetails)
        })

        mProductCardViewModel.getResultSource()
            .observe(viewLifecycleOwner, Observer { response ->
                if(response?.isSuccessful == true) {
                    if (response.data != null) {
                        (response.data as ProductDetailsList).productDetails?.let {
                            if(it.isNotEmpty()) {
                                onProductDetailsChanged((response.data as ProductDetailsList).productDetails)
                            }
                        }
                    }
                }
            })

        mProductCardViewModel.getResult()
            .observe(viewLifecycleOwner, Observer { response ->
                if (response.data != null) {
                    when (response.status) {
                        ApiResponse.Status.SUCCESS -> {
                            // Replacement happens only while the carousel view exists. The adapter
                            // update is posted to run after the current frame.
                            view?.findViewById<DiscreteScrollView>(R.id.carousel)?.let {
                                mProducts = (response.data as ProductDetailsList).getProductList()?.toMutableList() ?: mutableListOf()
                                view?.findViewById<DiscreteScrollView>(R.id.carousel)?.post {
                                    adapter.addProducts(mProducts)
                                }
                            }
                        }
                        ApiResponse.Status.ERROR -> adapter.stopLoading()
                        else -> {}
                    }
                }

            })
    }

    /**
     * Ignored during the exit animation or for negative positions. Details are requested before
     * the smooth scroll, which is flagged as automatic.
     */
    override fun scrollTo(position: Int) {
        if (!isFinishing) {
            if(position >= 0) {
                isAutoScrolling = true
                setAdapterPosition(position)
                view?.findViewById<DiscreteScrollView>(R.id.carousel)?.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Detaches the adapter from the carousel before the view goes and resets the init flag so a
     * new view is set up again.
     */
    override fun onDestroyView() {
        view?.findViewById<DiscreteScrollView>(R.id.carousel)?.let {
            Timber.d("Setting adapter to null")
            it.adapter = null
        }
        isCarouselInit = false
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PRODUCTS = "PRODUCTS"
        private const val ARG_SELECTED_PRODUCT = "SELECTED_PRODUCT"
        private const val FROM_SEARCH = "FROM_SEARCH"
        private const val ALGOLIA_OBJECT_ID = "ALGOLIA_OBJECT_ID"
        private const val ALGOLIA_QUERY_ID = "ALGOLIA_QUERY_ID"
        const val TRACKING_NAME = "product-modal"
        /**
         * Values compared against mDataSource. Only WISH_COLLECTION_DATA_SOURCE changes how
         * unwishing works.
         */
        const val LTK_DATA_SOURCE = 0
        const val WISH_COLLECTION_DATA_SOURCE = 2

        /**
         * The selected id is stored under ARG_SELECTED_PRODUCT and later compared with product ids
         * by getItemPositionById.
         */
        fun newInstance(products: Products, selectedProductDetailsId: String, fromSearch: Boolean, algoliaObjectID: String, algoliaQueryID: String): ProductCarouselFragment {
            return ProductCarouselFragment().apply {
                val args = Bundle()
                args.putSerializable(ARG_PRODUCTS, products)
                args.putString(ARG_SELECTED_PRODUCT, selectedProductDetailsId)
                args.putBoolean(FROM_SEARCH, fromSearch)
                args.putString(ALGOLIA_OBJECT_ID, algoliaObjectID)
                args.putString(ALGOLIA_QUERY_ID, algoliaQueryID)
                arguments = args
            }
        }
    }
}
