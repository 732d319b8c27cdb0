/*
 * Renders one product card from an LtkWithProduct: the image, name, price or price drop, a
 * retailer sale banner with a copyable promo code, status badges, and the share, shop-now and
 * favorite actions. A holder comes from Creator, gets its collaborators through setDelegates, and
 * is then filled by bind or refreshed by update. bind seeds the shared priceHistoriesSaleInfo,
 * wires the click listeners and calls updateProductDetails. That method draws the prices and
 * starts an asynchronous sale lookup on a disk executor, whose result is applied on the main
 * thread only if no newer lookup replaced it. The favorite icon is set last, either from the
 * product's own wish state or from a callback of the shared-with-me delegate.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewbinding.ViewBinding
import applicationstorage.debugconfig.ApplicationStorageDebugConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.KotlinExtensions.dpToPx
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.ProductCardViewHolderLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.discover.shopnow.ShopNowMissingEvent
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.PriceHistoriesSaleInfo
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.wishcollection.delegates.IsSharedWithMeDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.RetailerDetails
import common.extensions.KotlinExtensions.toDoubleOrZero
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.PriceHistory
import models.ProductDetails
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.Locale

/**
 * Has a private primary constructor, so every instance is built through the public LayoutInflater
 * constructor, normally by Creator. Calling setDelegates before bind lets the sale lookup and the
 * shared-with-me wish path see their delegates; without it, getSale yields null and no sale banner
 * appears.
 */
class ProductCardViewHolder private constructor(
    private val viewBinding: ViewBinding
) : AbstractViewHolder<LtkWithProduct>(viewBinding.root), KoinComponent {
    /** Set by the older view binding (ProductCardViewHolder_ViewBinding). */
    @JvmField var mConstraint: ConstraintLayout? = null
    @JvmField var mItemView: View? = null
    @JvmField var mProductImage: ImageView? = null
    @JvmField var mCtaButtonShadow: ImageView? = null
    @JvmField var mCtaButton: ImageView? = null
    @JvmField var mCtaDecoration: ImageView? = null
    @JvmField var mAdvertiserName: TextView? = null
    @JvmField var mProductName: TextView? = null
    @JvmField var mPrice: TextView? = null
    @JvmField var mBuyNowButton: View? = null
    @JvmField var mWishlistButton: View? = null

    companion object {
        @Volatile
        var checkCoachmark: Boolean = false
        /**
         * Placed on the clipboard by the debug sale banner, which appears only when
         * debugConfig.synthesizeSalePriceForProductCard is on and no real sale matched.
         */
        private const val DEBUG_PROMO_CODE = "DEBUGSALE"
        /**
         * Timber tag for the debug logs written when a card renders without details, name or
         * price.
         */
        private const val PRODUCT_CARD_BIND_TRACE_TAG = "ProductCardBindTrace"
    }

    /**
     * Resolved lazily through Koin on first access, which happens only in the no-sale branch of
     * the sale lookup.
     */
    private val debugConfig: ApplicationStorageDebugConfig by inject()

    /**
     * elapsedRealtime of the last accepted favorite tap; starts at 0 so the first tap always
     * passes the 500 ms check.
     */
    private var lastWishClickTime: Long = 0
    private var wishDelegate: WishForProductDelegate? = null
    private var isSharedWithMeDelegate: IsSharedWithMeDelegate? = null
    private var availableSaleDelegate: AvailableSaleDelegate? = null
    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    private var dataSource = 0
    /**
     * Assigned only in setDelegates together with wishDelegate, and the favorite handler launches
     * on it only when wishDelegate is non-null, so an uninitialized read cannot happen through
     * that path.
     */
    private lateinit var lifeCycleScope: LifecycleCoroutineScope

    /**
     * Price and sale state shared by the whole card. setSaleInfo(LtkWithProduct) replaces its
     * wish, publisher and priceHistory, updateProductDetails may fill them further, and
     * isAPriceDrop() on it decides both the price display and the flag passed to ShopNow.
     */
    val priceHistoriesSaleInfo: PriceHistoriesSaleInfo = initPriceHistoriesSaleInfo()

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the item view itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(ProductCardViewHolderLayoutBinding.inflate(inflater, parent, false))

    /**
     * The cast always holds, since the only non-private constructor passes a
     * ProductCardViewHolderLayoutBinding.
     */
    val binding: ProductCardViewHolderLayoutBinding
        get() = viewBinding as ProductCardViewHolderLayoutBinding

    /**
     * Builds the sale info around an Item with id 0, null fields and an empty priceHistory state.
     */
    private fun initPriceHistoriesSaleInfo() = PriceHistoriesSaleInfo(
        FavoriteProductsItem.Item(0, null, null, null, mutableStateOf(null))
    )
    /**
     * Publisher display name from the last bind, or an empty string when the publisher or profile
     * is missing.
     */
    private var displayName: String = ""
    /**
     * URL-style slug of the matched sale's promo title, sent to ShopNow as `se`; cleared at the
     * start of each lookup so a click never reports the previous product's sale.
     */
    private var promoSlug: String? = null
    /**
     * Product of the newest sale lookup; the main-thread callback compares against it by identity
     * to discard results that arrive after the holder was rebound.
     */
    private var saleLookupProduct: Product? = null

    /**
     * Factory handed to the adapter so it can create cards without knowing the binding class.
     */
    class Creator : ViewHolderCreator<LtkWithProduct> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): ProductCardViewHolder {
            return ProductCardViewHolder(inflater, parent)
        }
    }

    /**
     * Refreshes price, sale and favorite state for a new product while keeping the listeners from
     * the last bind; a null product changes nothing.
     */
    fun update(product: Product?) {
        if (product != null) {
            updateProductDetails(product)
            fetchAndUpdateWish(product)
        }
    }

    /**
     * A null item leaves the views as they were. setSaleInfo(it) must run before
     * updateProductDetails so the wish record already holds the item's percent change;
     * updateProductDetails refills it only when that change is null.
     */
    override fun bind(item: LtkWithProduct?, context: Context) {
        item?.let {
            initPriceHistoriesSaleInfo()
            setSaleInfo(it)
            // Hidden until the asynchronous sale lookup decides whether a banner is shown, so a
            // recycled card does not briefly show the old sale.
            binding.saleLayout.visibility = View.GONE
            val publisher = it.ltk.publisher
            displayName = if (publisher != null) {
                publisher.profile?.displayName ?: ""
            } else {
                ""
            }


            loadImage(item.product)

            val vectorDrawableCompat = VectorDrawableCompat.create(
                resources,
                R.drawable.ic_share_vector,
                null
            )
            vectorDrawableCompat?.mutate()
            if (!item.product.isGiftGuideProduct) {
                binding.favoriteBackground.visibility = View.VISIBLE
                binding.favoriteButton.visibility = View.VISIBLE
            }

            // An empty product id makes the tap do nothing, and the share proceeds only when
            // NetworkUtilities reports the device online.
            binding.shareButton.setOnClickListener {
                if (item.product.id.isEmpty()) {
                    return@setOnClickListener
                }

                if (NetworkUtilities.isOnlineOrToast()) {
                    EventTrackingManager.shareProduct(
                        item.ltk.ltk.id,
                        item.product.id,
                        item.ltk.publisher?.profile?.id ?: "",
                        item.product.retailerDisplayName ?: ""
                    )
                    if (item.product.id.isNotEmpty()) {
                        val ltk = item.ltk
                        // Replaces the LTK's product list with just this product on the item's own
                        // ltk object, so ShareTask shares a single product.
                        ltk.products = listOf(item.product)
                        ShareTask(ltk, item.product.id)
                    }
                }
            }

            updateProductDetails(item.product)

            // Restores the enabled shop-now look, because a recycled holder may still carry
            // another card's button state.
            binding.shopNowButtonRoot.isClickable = true
            binding.shopNowButtonRoot.isEnabled = true
            binding.shopNowButtonRoot.setBackgroundResource(R.drawable.variants_button_state)
            binding.shopNowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.shopNowButton.setTextColor(ContextCompat.getColor(context, R.color.runway_base_white))
            binding.shopNowButton.text = resources.getText(R.string.shop_now)

            binding.productAvailable.visibility = View.GONE
            binding.productAvailableLtk.visibility = View.GONE

            // Image and button taps share one path but pass different UserClickView values, which
            // ShopNow and the missing-event call use to tell them apart.
            binding.productImage.setOnClickListener { showNow(item, ShopNow.UserClickView.IMAGE) }
            binding.shopNowButtonRoot.setOnClickListener {
                showNow(
                    item,
                    ShopNow.UserClickView.BUTTON
                )
            }

            binding.shopNowButton.setOnClickListener { showNow(item, ShopNow.UserClickView.BUTTON) }
            binding.commissionableLinksView.text = resources.getText(R.string.paid_link)

            // Runs last so the favorite icon and handler reflect the product just bound.
            fetchAndUpdateWish(item.product)
        }
    }

    /**
     * Clears all price views first so nothing stale remains. With a null product or null details
     * it only logs; otherwise it fills the name and price and records price data in
     * priceHistoriesSaleInfo if not already set. In every case except a null product it ends by
     * starting a new sale lookup.
     */
    private fun updateProductDetails(product: Product?) {
        resetPriceViews()
        val productDetails = product?.productDetails
        if (product == null || productDetails == null) {
            if (product != null) {
                Timber.tag(PRODUCT_CARD_BIND_TRACE_TAG)
                    .d("ProductCardViewHolder.updateProductDetails noDetails %s", product.detailsDebugSummary())
            }
        } else {
            binding.productName.text = productDetails.name.orEmpty()

            // A non-null percent change means the wish was already seeded from real details, so
            // its fields are not overwritten; a null one leads to filling the wish and
            // priceHistory here from the resolved prices.
            if (priceHistoriesSaleInfo.item.wish?.pricePercentChange == null) {
                val previousPrice = resolvePreviousPrice(productDetails)
                val currentPrice = resolveCurrentPrice(productDetails)
                val pricePercentChange = productDetails.pricePercentChange
                priceHistoriesSaleInfo.item.wish?.pricePercentChange = pricePercentChange
                priceHistoriesSaleInfo.item.wish?.previousPrice = previousPrice
                priceHistoriesSaleInfo.item.wish?.currentPrice = currentPrice
                priceHistoriesSaleInfo.item.wish?.product = product
                priceHistoriesSaleInfo.item.wish?.currency = productDetails.currency
                priceHistoriesSaleInfo.item.wish?.productId = product.id
                priceHistoriesSaleInfo.item.wish?.retailerId = product.retailerId

                priceHistoriesSaleInfo.item.priceHistory = mutableStateOf(
                    PriceHistory(
                        productDetailsId = product.productDetailsId.toString(),
                        pricePercentChange = pricePercentChange,
                        currency = productDetails.currency,
                        currentPrice = currentPrice,
                        previousPrice = previousPrice
                    )
                )
            }

            // The elvis applies only to the first formatter result; the fallback formats the
            // resolved current price in the details' currency, or USD, and orEmpty turns a null
            // result into "".
            val formattedCurrentPrice = StringUtils.formatCurrency(productDetails)
                ?: StringUtils.formatCurrency(resolveCurrentPrice(productDetails), productDetails.currency ?: "USD")
                .orEmpty()

            // A price drop is shown unless ABTest.doNotShowPriceDrop is on and the product is not
            // both available and active. For example, with the flag on and available false, only
            // the plain current price is shown.
            if (priceHistoriesSaleInfo.isAPriceDrop() &&
                (!ABTest.doNotShowPriceDrop ||
                        (productDetails.available == true && productDetails.catalogRetailerProductActive == true))
            ) {
                binding.productPrice.text = priceHistoriesSaleInfo.getFormattedPreviousPrice()
                // The two leading spaces keep the sale price and savings apart from the struck
                // price in the views beside it.
                binding.productPriceSale.text = "  " + priceHistoriesSaleInfo.getFormattedCurrentPrice()
                binding.productPriceSave.text = "  " + priceHistoriesSaleInfo.getSavings();
                binding.productPriceSale.visibility = View.VISIBLE
                binding.productPriceSave.visibility = View.VISIBLE
            } else {
                binding.productPrice.text = formattedCurrentPrice
                binding.productPriceSale.visibility = View.GONE
                binding.productPriceSave.visibility = View.GONE
            }

            val nameText = binding.productName.text
            // Either a blank price or a blank name counts as a partial render and is logged with
            // the details summary.
            if (formattedCurrentPrice.isBlank() || nameText.isNullOrBlank()) {
                Timber.tag(PRODUCT_CARD_BIND_TRACE_TAG)
                    .d(
                        "ProductCardViewHolder.updateProductDetails partialRender name=%s resolvedPrice=%s %s",
                        binding.productName.text,
                        formattedCurrentPrice,
                        product.detailsDebugSummary()
                    )
            }
        }

        //reset sale info
        binding.saleLayout.tag = null
        // Each call records this product in saleLookupProduct, so an older lookup still running
        // loses its right to change the views.
        if (product != null) {
            setSaleInfo(product)
        }
    }

    private fun resetPriceViews() {
        binding.productPrice.text = ""
        binding.productPriceSale.text = ""
        binding.productPriceSave.text = ""
        binding.productPriceSale.visibility = View.GONE
        binding.productPriceSave.visibility = View.GONE
    }

    /**
     * Returns the first positive value of minSalePrice, currentPrice and price, else 0.0. For
     * example, minSalePrice "0", currentPrice null and price 25.0 give 25.0.
     */
    private fun resolveCurrentPrice(productDetails: ProductDetails): Double {
        val minSale = productDetails.minSalePrice.toDoubleOrZero()
        if (minSale > 0.0) return minSale

        val currentPrice = productDetails.currentPrice ?: 0.0
        if (currentPrice > 0.0) return currentPrice

        val price = productDetails.price ?: 0.0
        if (price > 0.0) return price

        return 0.0
    }

    /**
     * Returns the first positive value of minPrice and previousPrice, otherwise the current price,
     * so a product with no earlier price gets previous equal to current and no implied drop. For
     * example, both missing and minSalePrice 19.99 give 19.99.
     */
    private fun resolvePreviousPrice(productDetails: ProductDetails): Double {
        val minPrice = productDetails.minPrice.toDoubleOrZero()
        if (minPrice > 0.0) return minPrice

        val previousPrice = productDetails.previousPrice ?: 0.0
        if (previousPrice > 0.0) return previousPrice

        return resolveCurrentPrice(productDetails)
    }

    /**
     * Replaces the shared wish, publisher and price history from the item. The wish's productId is
     * the productDetailsId, or "" when absent; null details give both prices as 0.0 and currency
     * USD.
     */
    private fun setSaleInfo(ltk: LtkWithProduct) {
        val details = ltk.product.productDetails
        val priceHistory = PriceHistory(
            productDetailsId = ltk.product.productDetailsId.orEmpty(),
            pricePercentChange = details?.pricePercentChange,
            currency = details?.currency ?: "USD",
            currentPrice = if (details != null) resolveCurrentPrice(details) else 0.0,
            previousPrice = if (details != null) resolvePreviousPrice(details) else 0.0,
        )
        val wish = Wish(
            productId = priceHistory.productDetailsId,
            pricePercentChange = priceHistory.pricePercentChange,
            currency = priceHistory.currency,
            currentPrice = priceHistory.currentPrice,
            previousPrice = priceHistory.previousPrice
        )
        priceHistoriesSaleInfo.item.wish = wish
        priceHistoriesSaleInfo.item.publisher = ltk.ltk.publisher
        priceHistoriesSaleInfo.item.priceHistory = mutableStateOf(priceHistory)
    }

    /**
     * Finds the first retailer whose retailerId matches the advertiser ignoring case; a null
     * advertiser, a null list or no match gives null.
     */
    private fun advertiserToRetailer(advertiser: String?, retailers: List<RetailerDetails>?): RetailerDetails? {
        return if (advertiser != null && retailers != null) {
            retailers.find { it.retailerId.equals(advertiser, true) }
        } else
            null
    }

    /**
     * getSale runs on the disk executor and its result is applied on the main thread. A matched
     * sale with a matching retailer shows the banner; otherwise the debug flag shows the debug
     * banner; otherwise the banner is hidden and the back-in-stock or price-drop badge may be
     * shown.
     */
    private fun setSaleInfo(product: Product) {
        saleLookupProduct = product
        promoSlug = null
        // Look up the sale off the main thread
        AppExecutors.appExecutors.diskIO().execute {
            // A null retailerId is looked up as "", but the record null check below keeps such a
            // product out of the sale branch.
            val record = product.retailerId
            val sale = availableSaleDelegate?.getSale(record ?: "")

            val retailer = advertiserToRetailer(product.retailerId, sale?.retailerDetails)

            // Update the UI on the main thread
            AppExecutors.appExecutors.mainThread().execute {
                // Identity, not equality, ties the result to the exact object of the latest
                // lookup, so a rebind with another product instance drops this result.
                if (saleLookupProduct !== product) return@execute
                if (sale != null && record != null && retailer != null) {
                    // Lowercases and swaps spaces for hyphens, so "Summer Sale" becomes
                    // "summer-sale".
                    promoSlug = sale.promoTitle?.lowercase(Locale.ROOT)?.replace(" ", "-")
                    if (ABTest.showBackInStockAndPriceDropAlertAppWide) {
                        binding.bisBadge.visibility = View.GONE
                        binding.priceDropBadgeRoot.visibility = View.GONE
                        binding.saleBadge.visibility = View.VISIBLE
                        binding.saleBadge.text = sale.badgeText ?: ""
                    }
                    setSaleVisibility(true)
                    // 4 dp of space under the advertiser when a banner shows, 12 dp when none
                    // does.
                    binding.spaceAfterAdvertiser.layoutParams?.height =
                        4.dpToPx(context)
                    binding.saleName.text = sale.promoTitle
                    binding.saleDesc.text = retailer.promoDescription

                    if (!sale.promoTitleColor.isNullOrEmpty()) {
                        // The color comes as hex digits without '#', so "FF6600" becomes
                        // "#FF6600"; a value Color.parseColor cannot read throws
                        // IllegalArgumentException on the main thread.
                        val textColor = Color.parseColor("#" + sale.promoTitleColor)
                        binding.saleName.setTextColor(textColor)
                    }

                    if (!sale.promoTitleShadowColor.isNullOrEmpty()) {
                        val shadowColor = Color.parseColor("#" + sale.promoTitleShadowColor)
                        // With a shadow color the title gets a small shadow offset up and to the
                        // left; in the else branch radius 0 removes any shadow layer left by an
                        // earlier sale.
                        binding.saleName.setShadowLayer(0.1f, -5f, -5f, shadowColor)
                    } else {
                        binding.saleName.setShadowLayer(
                            0f,
                            0f,
                            0f,
                            ContextCompat.getColor(
                                binding.root.context,
                                R.color.runway_text_color_text_stronger
                            )
                        )
                    }

                    binding.banner.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.runway_app_sale_orange_badge
                        )
                    )
                    // With a promo code, a tap copies it and flashes the confirmation; without one
                    // the button is hidden and the description is widened to the full width.
                    if (!retailer.promoCode.isNullOrEmpty()) {
                        binding.promoCodeButton.setOnClickListener {
                            copyPromoCodeToClipboard(retailer)
                            binding.promoCodeButton.post { flashCopiedOnPromoCodeButton() }
                        }
                    } else {
                        binding.promoCodeButton.visibility = View.GONE
                        val layoutParams = binding.saleDesc.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        binding.saleDesc.layoutParams = layoutParams
                    }
                } else if (debugConfig.synthesizeSalePriceForProductCard) {
                    showDebugPromoCodeSection()
                } else {
                    setSaleVisibility(false)
                    if (ABTest.showBackInStockAndPriceDropAlertAppWide) {
                        val backinStockDate = product.productDetails?.backInStockDate
                        // If neither badge applies, the else branch hides all badge views.
                        when {
                            // The badge shows for seven days after the back-in-stock date
                            // (86400000 ms per day), compared as milliseconds with
                            // currentTimeMillis, and only while the product is available. For
                            // example, a date three days ago shows it, ten days ago does not.
                            !backinStockDate.isNullOrEmpty() && (System.currentTimeMillis()
                                    <= DateFormatter.getDate(
                                backinStockDate,
                                DateFormat.WISH_COUNT_DATE_FORMAT
                            ) + 86400000 * 7) && (product.productDetails?.available == true) -> {
                                binding.saleBadge.visibility = View.GONE
                                binding.priceDropBadgeRoot.visibility = View.GONE
                                binding.bisBadge.visibility = View.VISIBLE
                            }

                            (product.productDetails?.priceDropDate
                                ?: product.productDetails?.priceDropDate).isNullOrEmpty().not() &&
                                    product.productDetails?.available == true &&
                                    product.productDetails?.catalogRetailerProductActive == true -> {
                                // Needs a non-empty priceDropDate and a product that is both
                                // available and active; back-in-stock wins when both apply.
                                binding.saleBadge.visibility = View.GONE
                                binding.bisBadge.visibility = View.GONE
                                binding.priceDropBadgeRoot.visibility = View.VISIBLE
                            }

                            else -> {
                                binding.saleBadge.visibility = View.GONE
                                binding.bisBadge.visibility = View.GONE
                                binding.priceDropBadgeRoot.visibility = View.GONE
                            }
                        }
                    }
                    binding.spaceAfterAdvertiser.layoutParams?.height =
                        12.dpToPx(context)
                }
            }
        }
    }

    /**
     * Shows a banner with fixed texts and a copy button tied to DEBUG_PROMO_CODE, so promo-code
     * copying works without a real sale.
     */
    private fun showDebugPromoCodeSection() {
        setSaleVisibility(true)
        binding.spaceAfterAdvertiser.layoutParams?.height = 4.dpToPx(context)
        binding.saleName.text = "Debug sale"
        binding.saleDesc.text = "Copy debug promo code"
        binding.banner.setBackgroundColor(
            ContextCompat.getColor(context, R.color.runway_app_sale_orange_badge)
        )
        binding.promoCodeButton.visibility = View.VISIBLE
        binding.promoCodeButton.text = resources.getString(R.string.copy_promo_code)
        binding.promoCodeButton.setOnClickListener {
            copyPromoCodeToClipboard("debug promo code", DEBUG_PROMO_CODE)
            binding.promoCodeButton.post { flashCopiedOnPromoCodeButton() }
        }
    }

    /**
     * Labels the clip with the retailer id; a null promo code is copied as an empty string.
     */
    private fun copyPromoCodeToClipboard(retailer: RetailerDetails) {
        copyPromoCodeToClipboard(
            label = "${retailer.retailerId} promo code",
            promoCode = retailer.promoCode
        )
    }

    /**
     * If the clipboard service is unavailable the cast yields null and nothing is copied, with no
     * error shown.
     */
    private fun copyPromoCodeToClipboard(label: String, promoCode: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText(label, promoCode.orEmpty())
        clipboardManager?.setPrimaryClip(clipData)
    }

    /**
     * Shows the copied text for 2000 ms, then restores the copy label; callers post it so it runs
     * after the click is handled.
     */
    private fun flashCopiedOnPromoCodeButton() {
        binding.promoCodeButton.text = resources.getString(R.string.copied)
        binding.promoCodeButton.postDelayed({
            binding.promoCodeButton.text = resources.getString(R.string.copy_promo_code)
        }, 2000)
    }


    /**
     * Banner, title and description use INVISIBLE while the promo button uses GONE, and the whole
     * sale layout is GONE when hidden anyway. The layout's tag holds a NoSalesLayoutTag only while
     * no sale is shown.
     */
    private fun setSaleVisibility(isVisible: Boolean) {
        binding.banner.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        binding.saleName.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        binding.saleDesc.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        binding.promoCodeButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            binding.saleLayout.visibility = View.VISIBLE
            binding.saleLayout.setBackgroundResource(R.color.runway_base_white)
            binding.saleLayout.tag = null
        } else {
            binding.saleLayout.visibility = View.GONE
            binding.saleLayout.setBackgroundColor(Color.TRANSPARENT)
            binding.saleLayout.tag = NoSalesLayoutTag()
        }
    }

    /**
     * Forwards to AppConfig.needToShowProductCardOverlay; the holder keeps no state of its own for
     * it.
     */
    fun showProductReviewOverlay() {
        AppConfig.needToShowProductCardOverlay()
    }

    /**
     * With the shared-with-me delegate active, the wish is fetched by id and the icon updates in
     * the callback after product.wish is set; an empty id gives an empty icon whose handler does
     * nothing. In all other cases, including a null product, the icon comes from the wish state
     * the product already has.
     */
    private fun fetchAndUpdateWish(product: Product?) {
        // if the sharedWithMeDelegate is passed,
        // call that function to check for the wish icon
        product?.let { productValue ->
            if (isSharedWithMeDelegate?.isSharedWithMe == true) {
                val productId = productValue.id
                if (!productId.isNullOrEmpty()) {
                    isSharedWithMeDelegate?.fetchUserWish(productId) { wish ->
                        productValue.wish = wish
                        updateWish(productValue)
                    }
                } else {
                    updateWish(null)
                }
                return
            }
        }
        updateWish(product)
    }

    /**
     * Sets the icon from isWishedFor and installs a click handler bound to this product. A tap
     * flips the icon at once, then the wish or un-wish call runs in lifeCycleScope on the main
     * dispatcher through the shared-with-me or regular delegate.
     */
    private fun updateWish(product: Product?) {
        if (product?.isWishedFor() == true) {
            binding.favoriteButton.setImageResource(WishIcons.filled)
        } else {
            binding.favoriteButton.setImageResource(WishIcons.empty)
        }

        binding.favoriteButton.setOnClickListener {
            if (product == null || product.id.isNullOrEmpty()) return@setOnClickListener

            // Only accepted taps update the time, so taps at 1000, 1300 and 1600 ms keep the first
            // and third (1600 − 1000 = 600 ≥ 500) and drop the second.
            if (SystemClock.elapsedRealtime() - lastWishClickTime < 500) return@setOnClickListener
            lastWishClickTime = SystemClock.elapsedRealtime()

            // When the sheet is shown, showIfNeeded returns true and the tap ends without changing
            // the wish.
            if (NoAuthBottomSheet.showIfNeeded(this)) return@setOnClickListener

            if (product.isWishedFor()) {
                // if the user has wished for the product,
                // it should remove the wish-for
                if (wishDelegate != null) {
                    binding.favoriteButton.setImageResource(WishIcons.empty)
                    lifeCycleScope.launch(Dispatchers.Main) {
                        // if the sharedWithMeDelegate is passed,
                        // call that function to un-wish for the product
                        if (isSharedWithMeDelegate?.isSharedWithMe == true) {
                            isSharedWithMeDelegate?.unWishForSharedProduct(product)
                        } else {
                            wishDelegate?.unWishForProduct(product)
                        }
                    }
                }
            } else {
                // if the user has un-wished the product,
                // it should wish for the product again
                if (wishDelegate != null) {
                    binding.favoriteButton.setImageResource(WishIcons.filled)
                    lifeCycleScope.launch(Dispatchers.Main) {
                        // if the sharedWithMeDelegate is passed,
                        // call that function to wish for the product
                        if (isSharedWithMeDelegate?.isSharedWithMe == true) {
                            isSharedWithMeDelegate?.wishForSharedProduct(product)
                        } else {
                            wishDelegate?.wishForProduct(product)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the collaborators for this holder and takes the coroutine scope from the lifecycle
     * owner, so favorite calls are cancelled when that owner is destroyed.
     */
    fun setDelegates(
        wishDelegate: WishForProductDelegate,
        isSharedWithMeDelegate: IsSharedWithMeDelegate,
        availableSaleDelegate: AvailableSaleDelegate,
        lifeCycleDelegate: LifeCycleDelegate,
        dataSource: Int
    ) {
        this.wishDelegate = wishDelegate
        this.isSharedWithMeDelegate = isSharedWithMeDelegate
        this.availableSaleDelegate = availableSaleDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
        this.dataSource = dataSource

        lifeCycleScope = this.lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
    }

    /**
     * Passes the current price-drop state and the sale slug, which is null when no sale matched,
     * then logs a missing-event path that depends on whether the image or the button was tapped.
     */
    private fun showNow(item: LtkWithProduct, userClickView: ShopNow.UserClickView) {
        ShopNow.browseProduct(
            ltkWithProduct = item,
            context = context,
            userClickView = userClickView,
            source = ShopNow.Source.OLD_PRODUCT_CARD,
            isAPriceDrop = priceHistoriesSaleInfo.isAPriceDrop(),
            se = promoSlug
        )
        ShopNowMissingEvent.browseProduct(if (userClickView == ShopNow.UserClickView.IMAGE)
            "/product-browser-image-missing-event-test" else "/product-browser-missing-event-test"
        )
    }

    /**
     * A non-empty image URL loads through the tracking request with a cross-fade, a placeholder, a
     * no-product error drawable and 24 px rounded corners; the chain is null-safe because
     * loadForTracking can return null. Otherwise the bundled no-product image is loaded
     * circle-cropped without animation.
     */
    private fun loadImage(product: Product?) {
        if (product?.imageUrl?.isNotEmpty() == true) {
            val imageTracking =
                binding.productImage.loadForTracking(
                    context,
                    product,
                    javaClass.simpleName
                )
            imageTracking
                ?.transition(BitmapTransitionOptions.withCrossFade())
                ?.placeholder(R.drawable.ltk_image_placeholder)
                ?.error(NoProductImageDrawable(context))
                ?.transform(RoundedCorners(24))
                ?.into(binding.productImage)
        } else {
            // if we don't have a product image URL, load the "no product" drawable file
            val imageTracking =
                RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)

            imageTracking
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(binding.productImage)
        }
    }

}
