/*
 * Shows one product as a square tile: the product image, a sale chevron or a price-drop or
 * back-in-stock badge, an optional publisher avatar, and a heart button that wishes or unwishes
 * the product. Only the numCols constructor inflates the layout, and the setters for the publisher
 * image, highlight, wish offset and wish delegate are read inside bind, so they must run before
 * it. bind sets all visuals and listeners, then restarts two coroutine collectors on the shared
 * wish view model so the heart follows successful wish and unwish results for this product. clear
 * releases the Glide loads of the image and avatar.
 */
package com.cyrorio.liketoknowit.discover

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.compose.productItem.wishOrFake
import com.cyrorio.liketoknowit.databinding.ProductViewLayoutBinding
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListBottomSheet
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.widgets.SquareFrameLayout
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * The JvmOverloads constructors leave binding uninitialized and squareMeasurement at zero; bind,
 * loadImage and clear all read binding.
 */
class ProductView @JvmOverloads constructor(activity: FragmentActivity, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SquareFrameLayout(activity, attrs, defStyleAttr), KoinComponent {
    /** Set by the older view binding (ProductView_ViewBinding). */
    @JvmField var mImageView: ImageView? = null
    @JvmField var mImageHighlight: View? = null
    @JvmField var mPublisherBackground: ImageView? = null
    @JvmField var mPublisherButton: RsGlideImageView? = null
    @JvmField var mCtaButtonShadow: ImageView? = null
    @JvmField var mCtaButton: ImageView? = null
    @JvmField var mCtaDecoration: ImageView? = null
    @JvmField var mConstraint: ConstraintLayout? = null

    /**
     * Assigned only in the numCols constructor, so calling bind or clear on a view built any other
     * way throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ProductViewLayoutBinding
    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    /**
     * Read only inside bind, so a change takes effect at the next bind; it also decides whether
     * the long-click listener is attached to the image.
     */
    private var showPublisherImage = false
    private var highlighted = false
    /**
     * A heart tap calls this delegate, so setWishDelegate must run before the first tap is
     * accepted or the posted runnable throws.
     */
    private lateinit var wishDelegate: WishForProductDelegate
    /**
     * Zero leaves the layout params from the XML untouched in loadImage.
     */
    private var squareMeasurement = 0
    private var wishOffset = false
    @Volatile
    private var lastClickTime = 0L
    /**
     * Kept so the next bind can cancel the collector it replaces; nothing else cancels these jobs.
     */
    private var wishJob: Job? = null
    private var unWishJob: Job? = null

    constructor(activity: FragmentActivity, numCols: Int) : this(activity) {
        // Tile side in pixels, derived from the column count and the margin dimension; loadImage
        // applies it to both the constraint layout and the image.
        squareMeasurement =
            UIUtilities.getProductViewHolderWidth(context, R.dimen.product_view_margin_size, numCols)
        // Inflates with attachToParent true, so the layout becomes this view's child.
        binding = ProductViewLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bind(ltkWithPublisher: LtkWithPublisher, product: Product?) {
        if (null != product) {
            lastClickTime = SystemClock.elapsedRealtime()
            loadImage(product)
            if (highlighted) {
                binding.imageViewHighlight.visibility = View.VISIBLE
            } else {
                binding.imageViewHighlight.visibility = View.INVISIBLE
            }

            binding.priceDropBadge.visibility = View.GONE
            binding.bisBadge.visibility = View.GONE
            // Get the sale price data, if applicable
            product.retailerId?.let { retailerId ->
                val sale = AvailableSale.getInstance().get(retailerId).firstOrNull()?.let { Sale.toSale(it, product.toKtor()) }.also {
                    AppExecutors.appExecutors.mainThread().execute {
                        // The flag picks which chevron widget receives the sale; the other one is
                        // left as it was.
                        if (com.cyrorio.liketoknowit.featureflag.ABTest.showNewSalePostBadgeTreatment) {
                            binding.chevronNew.setSale(it)
                        } else {
                            binding.chevron.sale = it
                        }
                    }
                }
                // Price-drop and back-in-stock badges are considered only when the retailer has no
                // sale, so a sale chevron and these badges never come from the same bind. A
                // price-drop date takes precedence over back-in-stock. These branches only ever
                // set VISIBLE; both badges are hidden earlier in each bind.
                if (sale == null && com.cyrorio.liketoknowit.featureflag.ABTest.showBackInStockAndPriceDropAlertAppWide) {
                    if (!product.productDetails?.priceDropDate.isNullOrEmpty()) {
                        // With this flag on, a price-drop date alone is not enough: the product
                        // must also be available and active in the catalog.
                        if (com.cyrorio.liketoknowit.featureflag.ABTest.doNotShowPriceDrop) {
                            if (product.productDetails?.available == true && product.productDetails?.catalogRetailerProductActive == true) {
                                binding.priceDropBadge.visibility = View.VISIBLE
                            }
                        } else {
                            binding.priceDropBadge.visibility = View.VISIBLE
                        }
                    } else {
                        // 604800000 ms is 7 × 86,400,000 ms; a back-in-stock date parsed to
                        // 1,000,000,000 keeps the badge eligible until the clock passes
                        // 1,604,800,000.
                        if (!product.productDetails?.backInStockDate.isNullOrEmpty() && System.currentTimeMillis() <= DateFormatter.getDate(product.productDetails?.backInStockDate, DateFormat.WISH_COUNT_DATE_FORMAT) + 604800000 && product.productDetails?.available == true) { // restocked within 7 days and product is now available
                            binding.bisBadge.visibility = View.VISIBLE
                        }
                    }
                }
            }

            if (showPublisherImage) {
                // Both callbacks reveal the avatar and its background, so a failed avatar load
                // still shows the button; returning false leaves Glide's handling unchanged.
                binding.publisherButton.setRequestListener(object : RsGlideImageView.RequestListener {
                    override fun onResourceReady(): Boolean {
                        binding.publisherButton.visibility = View.VISIBLE
                        binding.publisherButtonBackground.visibility = View.VISIBLE
                        return false
                    }

                    override fun onError(): Boolean {
                        binding.publisherButton.visibility = View.VISIBLE
                        binding.publisherButtonBackground.visibility = View.VISIBLE
                        return false
                    }
                })
                // A missing publisher or profile is passed as empty strings rather than skipping
                // the load.
                binding.publisherButton.load(
                    context,
                    ltkWithPublisher.publisher?.profile?.avatarUrl ?: "",
                    ltkWithPublisher.publisher?.profile?.id ?: "",
                    false
                )
                binding.publisherButton.isClickable = true
                binding.publisherButton.setOnClickListener {
                    // Tapping the avatar posts the LTK and product on the main bus instead of
                    // calling a listener directly.
                    MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher, product))
                }
            } else {
                binding.publisherButtonBackground.visibility = View.INVISIBLE
                binding.publisherButton.visibility = View.INVISIBLE
            }
            // Forwards image taps to the listener set on this ProductView itself.
            binding.imageView.setOnClickListener { callOnClick() }
            if (!showPublisherImage) {
                binding.imageView.setOnLongClickListener { performLongClick() }
            }
            val heartOn = WishIcons.Filled
            val heartOff = WishIcons.Empty
            val wishIcon = if (product.isWishedFor) heartOn else heartOff
            // Moves cta_button_shadow onto a 21 dp circle around heart_spacer at 315°, which
            // ConstraintLayout measures clockwise from the top, placing it up and to the left.
            if (wishOffset) {
                val cs = ConstraintSet()
                cs.clone(binding.productConstraint)
                cs.constrainCircle(
                    R.id.cta_button_shadow,
                    R.id.heart_spacer,
                    AndroidUtilities.dp(21f, context),
                    315f
                )
                binding.productConstraint.setConstraintSet(cs)
            }
            // Produces the text "product_favorite1" for every tile.
            binding.ctaButton.setContentDescription("product_favorite".plus(1))

            binding.ctaButton.setImageResource(wishIcon)
            binding.ctaButton.setOnClickListener {
                // The online check runs first and may show its toast even when the debounce then
                // rejects the tap.
                if (NetworkUtilities.isOnlineOrToast() && SystemClock.elapsedRealtime() - lastClickTime >= 500L) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // When this returns true, the tap does nothing more.
                    if (!NoAuthBottomSheet.showIfNeeded(this)) {
                        // Reads isWishedFor at tap time, swaps the icon at once and then calls the
                        // delegate; the collectors later set the icon again from the server
                        // result.
                        if (product.isWishedFor) {
                            Handler(Looper.getMainLooper()).post {
                                binding.ctaButton.setImageResource(
                                    heartOff
                                )
                                wishDelegate.unWishForProduct(product)
                            }
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                binding.ctaButton.setImageResource(heartOn)
                                wishDelegate.wishForProduct(product)
                            }
                        }
                    }
                }
            }

            // Always consumes the long press; the add-to-list sheet opens only when online and
            // when the auth sheet was not shown, receiving product.wishOrFake() under "WISH_KEY".
            binding.ctaButton.setOnLongClickListener {
                when {
                    !NetworkUtilities.isOnlineOrToast() -> true
                    NoAuthBottomSheet.showIfNeeded(this) -> true
                    else -> {
                        KotlinExtensions.showComposableFragment(
                            AddToListBottomSheet::class.java,
                            bundleOf("WISH_KEY" to product.wishOrFake())
                        )
                        true
                    }
                }
            }

            // Every bind starts two collectors on ioScope and cancels the ones started by the
            // previous bind.
            setWishCollector(product)
            setUnWishCollector(product)
        }
    }

    private fun setWishCollector(product: Product?) {
        wishJob?.cancel()
        // Runs on ioScope, not on a scope tied to this view, so it keeps collecting until the next
        // bind cancels it.
        wishJob = CoroutineScope.ioScope.launch {
            wishCollectionViewModel.wishState.collect {
                // Null or unsuccessful states are ignored, leaving the icon set by the tap.
                if (null != it && it.isSuccessful) {
                    it.data?.wishes?.let { wishes ->
                        wishes.firstOrNull { wish ->
                            wish.productId.eq(product?.id ?: "<nope>")
                        }?.let {
                            // Stores the matched wish on the product object this bind received.
                            product?.wish = it
                            // This runs on the IO scope's collector, so the icon change is
                            // posted to the main thread.
                            Handler(Looper.getMainLooper()).post {
                                binding.ctaButton.setImageResource(WishIcons.Filled)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setUnWishCollector(product: Product?) {
        unWishJob?.cancel()
        unWishJob = CoroutineScope.ioScope.launch {
            wishCollectionViewModel.unWishState.collect {
                if (null != it && it.isSuccessful) {
                    it.data?.wishes?.let { wishes ->
                        wishes.firstOrNull { wish ->
                            wish.productId.eq(product?.id ?: "<nope>")
                        }?.let {
                            // Clears the stored wish, then posts the empty heart to the main
                            // thread as the wish collector does.
                            product?.wish = null
                            Handler(Looper.getMainLooper()).post {
                                binding.ctaButton.setImageResource(WishIcons.Empty)
                            }
                        }
                    }
                }
            }
        }
    }

    fun setPublisherImageVisible(isVisible: Boolean) {
        showPublisherImage = isVisible
    }

    fun setWishDelegate(delegate: WishForProductDelegate) {
        this.wishDelegate = delegate
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun setWishOffset(isOffseted: Boolean) {
        wishOffset = isOffseted
    }

    private fun loadImage(product: Product) {
        // Resizes only when a positive side was computed by the numCols constructor.
        if (squareMeasurement > 0) {
            binding.productConstraint.layoutParams =
                binding.productConstraint.layoutParams.apply {
                    width = squareMeasurement
                    height = squareMeasurement
                }

            binding.imageView.layoutParams =
                binding.imageView.layoutParams.apply {
                    width = squareMeasurement
                    height = squareMeasurement
                }
        }

        // loadForTracking may return null, and then every later call is skipped and no image is
        // loaded. CenterCrop runs before RoundedCorners(24), so the corners are rounded on the
        // cropped square.
        binding.imageView.loadForTracking(context, product, javaClass.simpleName)
            ?.transition(BitmapTransitionOptions.withCrossFade())
            ?.placeholder(R.drawable.ltk_image_placeholder)
            ?.error(NoProductImageDrawable(context))
            ?.transform(CenterCrop(), RoundedCorners(24))
            ?.into(binding.imageView)

    }

    /**
     * Cancels pending Glide requests and drops the drawables for the product image and the avatar.
     */
    fun clear() {
        clearImageView(binding.imageView)
        clearImageView(binding.publisherButton)
    }

    private fun clearImageView(view: View?) {
        // A view that is not an ImageView is skipped without error.
        val imageView = view as? ImageView
        if (imageView != null) {
            // Glide.with throws for a destroyed activity; the failure is only logged, so the
            // drawable may stay set.
            try {
                Glide.with(context).clear(imageView)
                imageView.setImageDrawable(null)
            } catch (ex: Exception) {
                Timber.e("productView: Unable to clear ImageView, context no longer exists")
            }
        }
    }
}
