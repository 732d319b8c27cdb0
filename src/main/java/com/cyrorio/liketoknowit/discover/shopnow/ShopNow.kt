/*
 * Routes a product tap to one of three places: an in-app product card carousel, a variant picker,
 * or an outbound product page, logging tracking events along the way. onProductClick looks up sale
 * data on the IO scope, then switches to the main scope to pick a path: post a
 * ShowProductCardCarouselEvent, call showProductVariants, or go through showNow into
 * browseProduct. browseProduct builds the outbound URL and logs click events. It then opens the
 * URL directly, or first fetches redirect sources from AppUrlRouter and reports each redirect
 * outcome. Every launch passes through the private startActivity guard, which sets the shared
 * isProcessingDigitalProduct flag that the exitAndGo helpers clear.
 */
package com.cyrorio.liketoknowit.discover.shopnow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.compose.runtime.mutableStateOf
import applicationstorage.debugconfig.ApplicationStorageDebugConfig
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.deeplinktracker.NewSchemaV2DeeplinkSourcesResponse
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.PriceHistoriesSaleInfo
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.productcard.ShowProductVariantsEvent
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.utilities.DateConverter
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.Hyperlink
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.CoroutineScope
import common.RetailerDetails
import common.Sales
import common.extensions.KotlinExtensions.toDoubleOrZero
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.PriceHistory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

object ShopNow : AvailableSaleDelegate, KoinComponent {

    /**
     * Koin injects this lazily on first access. Its two flags let debug builds force sale display
     * and fake sale prices on the product card.
     */
    private val debugConfig: ApplicationStorageDebugConfig by inject()
    /**
     * Number of days after backInStockDate during which an available product is still tagged as
     * back in stock.
     */
    private const val REDIRECT_MAX_AGE_DAYS = 7
    /**
     * Shared launch guard. The private startActivity sets it, and both exitAndGo helpers clear it.
     * While it is true, any call to startActivity returns without opening anything.
     */
    var isProcessingDigitalProduct: Boolean = false

    /**
     * Ordinals are compared against the numeric redirect type from the redirect response and sent
     * back in reDirectStatus: Unknown=0, BrowserRedirect=1, LTKAppSchemeRedirect=2,
     * BrandSchemeLinkRedirect=3, ButtonRedirect=4. Reordering the constants changes those numbers.
     */
    enum class RedirectsType {
        Unknown,
        BrowserRedirect,
        LTKAppSchemeRedirect,
        BrandSchemeLinkRedirect,
        ButtonRedirect
    }

    /**
     * Only ordinals are sent, through reDirectStatus: SUCCESS is 1 and FAILED is 3, so the
     * declaration order must stay fixed.
     */
    enum class RedirectSuccess {
        REDIRECT_SUCCESS_UNSPECIFIED,
        REDIRECT_SUCCESS_SUCCESS,
        REDIRECT_SUCCESS_SKIPPED,
        REDIRECT_SUCCESS_FAILED
    }

    /**
     * Chooses between the image and non-image event paths in the favorite-product and
     * missing-event logging.
     */
    enum class UserClickView {
        IMAGE, BUTTON
    }

    /**
     * Passed through to EventTrackingManager.favoriteProductEvent to tag where the click came
     * from.
     */
    enum class Source {
        FAVORITE,
        OLD_PRODUCT_CARD,
        NEW_PRODUCT_CARD,
        NA
    }

    /**
     * Holds the most recent product sent outward. It is written both by the direct-shop branch of
     * onProductClick and by browseProduct.
     */
    var lastLtkWithProduct:LtkWithProduct? = null

    /**
     * Mutates the product's details in place, so the faked prices persist on that Product for all
     * later readers. Example: minPrice "50" gives basePrice 50.0, salePrice 40.0, minPrice
     * "50.00", minSalePrice "40.00" and a change of -0.2.
     */
    private fun maybeSynthesizeSalePricingForDebug(product: Product) {
        if (!debugConfig.synthesizeSalePriceForProductCard) return
        val details = product.productDetails ?: return

        // ----------------------------
        // Source price selection
        // ----------------------------
        val priceMin = details.minPrice.toDoubleOrZero()
        // minPrice wins when positive. Otherwise price is used. If neither is above zero, the
        // method returns without touching anything.
        val basePrice = when {
            priceMin > 0.0 -> priceMin
            else -> details.price?.takeIf { it > 0.0 } ?: return
        }

        // ----------------------------
        // Fake a deep sale (20% down)
        // ----------------------------
        val discountFactor = 0.80
        // Floors tiny results: a base of 0.005 gives 0.004, which is raised to 0.01.
        val salePrice = (basePrice * discountFactor)
            .coerceAtLeast(0.01) // never 0 or negative

        // Kept at the same 20% as discountFactor, written as a negative fraction.
        val percentChange = -0.2

        // ----------------------------
        // Patch ALL relevant fields
        // ----------------------------
        details.minPrice = "%.2f".format(Locale.US, basePrice)
        // Locale.US forces a dot decimal separator, so the strings parse back as numbers whatever
        // the device locale is.
        details.minSalePrice = "%.2f".format(Locale.US, salePrice)

        // current and previous prices mirror the sale and base values, so every price field tells
        // the same story.
        details.pricePercentChange = percentChange
        details.currentPrice = salePrice
        details.previousPrice = basePrice

        // Ensure currency exists
        if (details.currency.isNullOrBlank()) {
            // Fills the currency only when none is set, leaving a real currency untouched.
            details.currency = "USD"
        }
    }

    /**
     * Returns the first retailer whose id equals advertiserId, ignoring case. It returns null when
     * advertiserId is null, when the list is null, or when nothing matches.
     */
    private fun advertiserToRetailer(advertiserId: String?, retailers: List<RetailerDetails>?) = advertiserId?.let { id ->
        retailers?.find { it.retailerId.equals(advertiserId, ignoreCase = true) }
    }

    /**
     * Entry point for a product tap in a post. Tracking runs immediately, sale lookup runs on
     * ioScope, and every UI decision runs afterwards on mainScope.
     */
    fun onProductClick(
        products: Products,
        product: Product,
        productId: String,
        ltksWithProduct: List<LtkWithProduct>,
        currentProductsLine: LinearLayout?,
        ltkWithPublisher: LtkWithPublisher
    ){
        // The clickout is recorded before any sale lookup or navigation, so it is logged even if
        // the chosen path later shows nothing.
        PostEngagementTracker.recordProductClickout(
            ltkWithPublisher.ltk.id,
            productId
        )

        Eventing.onClickedEvent(LtkWithProduct(ltkWithPublisher, product))

        // getSale comes from AvailableSaleDelegate and is called off the main thread. A null
        // retailerId is looked up as an empty string.
        CoroutineScope.ioScope.launch {
            val sale = getSale(product.retailerId ?: "")
            val retailerDetails = advertiserToRetailer(product.retailerId, sale?.retailerDetails)
            // Counts as on sale only when all of these hold: a sale came back, the product names a
            // retailer, that retailer appears in the sale's list, and the retailer has a non-empty
            // promo code.
            val onSale = sale != null && product.retailerId != null && retailerDetails != null && !retailerDetails.promoCode.isNullOrEmpty()
            // The elvis binds tighter than ||. Example: a null description with 2 attributes gives
            // true, and with 1 attribute gives false.
            val hasCreatorReview = product.productReviews?.description?.isNotEmpty() ?: false || (product.productReviews?.attributes?.size ?: 0) > 1

            // Navigation, the event bus and Compose state are touched only from this main-scope
            // block.
            CoroutineScope.mainScope.launch {
                var isOnSale: Boolean = onSale
                // Debug override: marks the product on sale and also fakes its prices, so the card
                // has sale data to show.
                if (debugConfig.forceAllProductsAsSaleForProductCard) {
                    isOnSale = true
                    maybeSynthesizeSalePricingForDebug(product)
                }

                // With removeMPC off, every tap opens the carousel with the full products list.
                if(ABTest.removeMPC) {
                    if (!product.hyperlink.isNullOrEmpty()) {
                        // A sale or a creator review sends the tap to a carousel holding only this
                        // product. Otherwise the tap goes straight to the shopping flow.
                        if (
                            isOnSale || hasCreatorReview
                        ) {
                            val event = ShowProductCardCarouselEvent(
                                Products(mutableListOf(product)),
                                productId,
                                ltksWithProduct,
                                0,
                                false
                            )
                            // With no products line, the current productCardXState value must be a
                            // ProductCardXVM, or the cast throws. With a line, the event goes to
                            // MainBus through the view's post queue.
                            if (currentProductsLine == null) {
                                (ScreenNavigation.productCardXState.value as ProductCardXVM).showProductCard(event)
                            } else {
                                currentProductsLine.post { MainBus.sBus.post(event) }
                            }
                        } else {
                            // Direct-shop path: remember the product, then build price-drop info
                            // for event tagging.
                            val ltkWithProduct = LtkWithProduct(ltkWithPublisher, product)
                            lastLtkWithProduct = ltkWithProduct
                            // Placeholder item whose wish, publisher and priceHistory are filled
                            // in below. isAPriceDrop is then read from it.
                            val priceDrop =
                                PriceHistoriesSaleInfo(
                                    FavoriteProductsItem.Item(
                                        0,
                                        null,
                                        null,
                                        null,
                                        mutableStateOf(null)
                                    )
                                )
                            // Positional order is id, percent change, currency, current price
                            // (minSalePrice), previous price (minPrice). The currency defaults to
                            // "USD".
                            val priceHistory = PriceHistory(

                                product.productDetailsId ?: "",

                                (product.productDetails?.pricePercentChange),
                                product.productDetails?.currency ?: "USD",
                                (product.productDetails?.minSalePrice).toDoubleOrZero(),
                                (product.productDetails?.minPrice).toDoubleOrZero()
                            )
                            // Copies the price history into a Wish, so isAPriceDrop can read the
                            // same values through the item.
                            priceDrop.item.wish = Wish(
                                productDetailsId = priceHistory.productDetailsId,
                                pricePercentChange = priceHistory.pricePercentChange,
                                currency = priceHistory.currency,
                                currentPrice = priceHistory.currentPrice,
                                previousPrice = priceHistory.previousPrice
                            )
                            priceDrop.item.publisher = ltkWithPublisher.publisher
                            priceDrop.item.priceHistory = mutableStateOf(priceHistory)

                            // When the cart flag is on and the product has variants, the variant
                            // picker replaces the browser. If catalogRetailerProductId is null
                            // there, neither branch runs.
                            if (IsFeatureFlag.showCartShopify() && product.productDetails?.hasVariants == true) {
                                if (product.productDetails?.catalogRetailerProductId != null) {
                                    // An unavailable product gets the "view-product-details"
                                    // label. Anything else, including an unknown availability,
                                    // gets "buy-now-on-ltk".
                                    val buttonText =
                                        if (product.productDetails?.available == false) "view-product-details"
                                        else "buy-now-on-ltk"

                                    showProductVariants(
                                        product.productDetails?.catalogRetailerProductId!!,
                                        ltkWithPublisher.ltk.id,
                                        ltkWithPublisher.ltk.publisherId ?: "",
                                        ltkWithProduct,
                                        UserClickView.BUTTON,
                                        buttonText,
                                        priceDrop.isAPriceDrop(),
                                        ltkWithPublisher
                                    )
                                }
                            } else {
                                // Products without variants, or with the cart flag off, go out to
                                // the product page with the sale's promo data.
                                showNow(
                                    ltkWithProduct,
                                    UserClickView.BUTTON,
                                    sale,
                                    priceDrop.isAPriceDrop(),
                                )
                            }
                        }
                    } else {
                        // With no hyperlink, the carousel gets the whole products list instead of
                        // just this product.
                        val event = ShowProductCardCarouselEvent(
                            products,
                            productId,
                            ltksWithProduct,
                            0,
                            false
                        )
                        if (currentProductsLine == null) {
                            (ScreenNavigation.productCardXState.value as ProductCardXVM).showProductCard(event)
                        } else {
                            currentProductsLine.post { MainBus.sBus.post(event) }
                        }
                    }
                } else {
                    val event = ShowProductCardCarouselEvent(
                        products,
                        productId,
                        ltksWithProduct,
                        0,
                        false
                    )
                    if (currentProductsLine == null) {
                        (ScreenNavigation.productCardXState.value as ProductCardXVM).showProductCard(event)
                    } else {
                        currentProductsLine.post { MainBus.sBus.post(event) }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when homeActivity is null. Otherwise it uses that activity as the context and
     * tags the click as OLD_PRODUCT_CARD.
     */
    private fun showNow(
        item: LtkWithProduct,
        from: UserClickView,
        sale: Sales?,
        isAPriceDrop: Boolean,
    ) {
        // The last argument turns the promo title into a slug: "Spring Sale" becomes
        // "spring-sale". With no sale it is null.
        RsApplication.appBase.homeActivity?.let { context ->

        browseProduct(item, context, from, Source.OLD_PRODUCT_CARD, isAPriceDrop, "", sale?.promoTitle?.lowercase()?.replace(" ", "-")
        )

        // Sits inside the same let, so this event fires only when homeActivity existed. The path
        // depends on the click view.
        ShopNowMissingEvent.browseProduct(
            if(from == UserClickView.IMAGE) {
                "/product-browser-image-missing-event-test"
            } else {
                "/product-browser-missing-event-test"
            }
        )}
    }

    /**
     * Opens the in-app variant picker instead of a browser. It logs a favorite-product event
     * first, then posts two bus events.
     */
    private fun showProductVariants(
        id: String,
        ltkId: String,
        publisherId: String,
        item: LtkWithProduct,
        from: UserClickView,
        ctaText: String = "",
        isAPriceDrop: Boolean,
        ltkWithPublisher: LtkWithPublisher,
    ) {
        EventTrackingManager.favoriteProductEvent(
            if (from == UserClickView.IMAGE) "/product-browser-image" else "/product-browser",
            item.ltk.publisher,
            Wish.createFakeWishFromProduct(item),
            if(from == UserClickView.BUTTON) "/product-browser" else null,
            Source.OLD_PRODUCT_CARD,
            isAPriceDrop,
            ctaText,
            )
        // Posts cp() of the item rather than the item passed in.
        MainBus.sBus.post(UpdateRecentlyShoppedEvent(item.cp()))

        // Picks "1946" only when the post is liked with likeType "SCREENSHOT", and "1945"
        // otherwise. browseProduct uses the same rule.
        val activityId = if(item.ltk.isLiked && item.ltk.like?.likeType == "SCREENSHOT")
            "1946"
        else "1945"

        // The like fields are filled only for a liked post. Otherwise both are null.
        MainBus.sBus.post(ShowProductVariantsEvent(
            id,
            ltkId,
            publisherId,
            activityId = activityId,
            likeType = (if(item.ltk.isLiked) item.ltk.like?.network else null),
            like = (if(item.ltk.isLiked) item.ltk.like?.likeType else null),
            pdpData = isAPriceDrop,
            matchingType = item.product.matching,
            ltkWithProduct = item,
            source = ltkWithPublisher.contentSource
        ))
    }

    /**
     * Public entry for leaving the app to a product page. It also serves as the end of showNow.
     */
    fun browseProduct(
        ltkWithProduct: LtkWithProduct,
        context: Context,
        userClickView: UserClickView = UserClickView.BUTTON,
        source: Source = Source.NA,
        isAPriceDrop: Boolean = false,
        searchQuery: String = "",
        se: String? = null,
    ) {
        // Stops when the no-auth sheet is shown or the product has no id. In either case nothing
        // is tracked or opened.
        if (NoAuthBottomSheet.showIfNeeded(ShopNow) || ltkWithProduct.product.id.isNullOrEmpty()) {
            return
        }

        PostEngagementTracker.recordProductClickout(
            ltkWithProduct.ltk.ltk.id,
            ltkWithProduct.product.id ?: ""
        )

        // lastLtkWithProduct is updated before any URL work, so it is set even if no activity ends
        // up resolving the link.
        lastLtkWithProduct = ltkWithProduct
        MainBus.sBus.post(UpdateRecentlyShoppedEvent(ltkWithProduct))

        // The URL falls back in three steps: the app-consumer link, replaced by the built
        // hyperlink when one exists, then the web link when the result is empty.
        var finalUrl = ltkWithProduct.product.links?.androidConsumerApp ?: ""
        if (!ltkWithProduct.product.hyperlink.isNullOrEmpty()) {
            // Hyperlink gathers tracking data (like details, matching type, views, price drop,
            // stock state, promo slug), and build() produces the final URL.
            finalUrl = Hyperlink(ltkWithProduct.product.hyperlink ?: "", context).apply {
                // Like fields are set only for liked posts. An unliked post just gets isScreenshot
                // false.
                if (ltkWithProduct.ltk.isLiked) {
                    isScreenshot = ltkWithProduct.ltk.like?.likeType == "SCREENSHOT"
                    likeNetwork = ltkWithProduct.ltk.like?.network
                    likeType = ltkWithProduct.ltk.like?.likeType
                } else {
                    isScreenshot = false
                }
                matchingType = ltkWithProduct.product.matching
                page = ViewTracking.currentView
                referrer = ViewTracking.previousView
                rootReferrer = ViewTracking.currentTab
                // pdp carries the percent change only when the caller marks a price drop.
                if (isAPriceDrop) {
                    hasPriceDrop = isAPriceDrop
                    pdp = ltkWithProduct.product.productDetails?.pricePercentChange?.toString()
                }
                // Only an explicit available == false counts as out of stock. A null availability
                // does not.
                isOutOfStock = ltkWithProduct.product.productDetails?.available == false
                val backInStockDate = ltkWithProduct.product.productDetails?.backInStockDate
                if (!backInStockDate.isNullOrEmpty()) {
                    // 86,400,000 ms times 7 gives a 604,800,000 ms window. The Long multiply keeps
                    // the sum from overflowing Int.
                    val backInStockUntil =
                        DateConverter.toMillis(backInStockDate) + (1000 * 60 * 60 * 24 * REDIRECT_MAX_AGE_DAYS.toLong())
                    // Example: a date 3 days ago with available == true sets isBackInStock, but a
                    // date 8 days ago does not.
                    if (System.currentTimeMillis() <= backInStockUntil) {
                        if (ltkWithProduct.product.productDetails?.available == true) {
                            isBackInStock = true
                        }
                    }
                }

                // se is only assigned when non-null, so a null leaves any default value in place.
                se?.let {
                    this.se = se
                }
            }.build()
        }

        if (TextUtils.isEmpty(finalUrl)) {
            finalUrl = ltkWithProduct.product.links?.ltkWeb ?: ""
        }

        // Logs with a fixed "shop-now" CTA and the caller's search query, before the URL is
        // opened.
        Eventing.onClickedEvent(ltkWithProduct)

        EventTrackingManager.favoriteProductEvent(
            if (userClickView == UserClickView.IMAGE) "/product-browser-image" else "/product-browser",
            ltkWithProduct.ltk.publisher,
            Wish.createFakeWishFromProduct(ltkWithProduct),
            if(userClickView == UserClickView.BUTTON)"/product-browser" else null,
            source,
            isAPriceDrop,
            "shop-now",
            searchQuery = searchQuery
        )

        // Redirect-source path: the DLO test must be on and the retailer must be on the approved
        // list. Otherwise the URL opens directly.
        if (ABTest.isDLOEnabled() && isApprovedRetailers(ltkWithProduct.product.retailerDisplayName ?: "")) {
            // Runs on a new IO scope that is not tied to any lifecycle, so the network calls and
            // the later launch happen off the main thread.
            kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
                val activityId = if(ltkWithProduct.ltk.isLiked && ltkWithProduct.ltk.like?.likeType == "SCREENSHOT")
                    "1946"
                else "1945"
                // model, the product's matching type, is passed as the last argument of the
                // request below.
                val model = ltkWithProduct.product.matching
                // Takes the hyperlink if present, else the web link. Only its last path segment is
                // sent as the product.
                val hyper = ltkWithProduct.product.hyperlink ?: ltkWithProduct.product.links?.ltkWeb
                // Example: "a/b/p1?x=1" splits at "?" to "a/b/p1", and the last "/" segment gives
                // "p1".
                val product: String? = hyper?.split("?")?.get(0)?.split("/")?.last()
                val responseData = AppUrlRouter.repo.reDirectDeeplinkV2LinkSources(
                    ltkWithProduct.product.ltkId ?: "",
                    User.currentUser?.userId ?: "",
                    activityId,
                    product ?: "",
                    ViewTracking.currentTab,
                    ViewTracking.previousView,
                    ViewTracking.currentView,
                    Locale.getDefault().toString(),
                    isAPriceDrop,
                    model
                ).data as String?

                val parsedDirects = try {
                    // Any parse error, or a null parse result, becomes an empty response, so
                    // directs is never null below.
                    GsonRs.gsonRs.fromJson(
                        responseData,
                        NewSchemaV2DeeplinkSourcesResponse::class.java
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Error parsing response data")
                    null
                } ?: NewSchemaV2DeeplinkSourcesResponse(arrayListOf(), "")
                val directs = parsedDirects.redirects ?: arrayListOf()
                // Writes the non-null list back, so the response object and directs agree.
                parsedDirects.redirects = directs

                try {
                    Timber.d("reDirectDeeplink responseData : $responseData")
                    // A body that is missing or not a JSON object skips redirect handling and
                    // opens finalUrl normally.
                    if (responseData != null && responseData.startsWith("{")) {
                        // Checks the first redirect's numeric type against the enum ordinals 3 and
                        // 1.
                        if (directs.isNotEmpty() && (directs[0].type == RedirectsType.BrandSchemeLinkRedirect.ordinal || directs[0].type == RedirectsType.BrowserRedirect.ordinal)) {
                            // Reports redirect 0 as successful, with attempt index 0 and the total
                            // count.
                            AppUrlRouter.repo.reDirectStatus(
                                directs.getOrNull(0)?.type ?: 1,
                                RedirectSuccess.REDIRECT_SUCCESS_SUCCESS.ordinal,
                                parsedDirects.reference ?: "",
                                directs.getOrNull(0)?.url ?: "", 0, directs.size
                            )
                            // A matched redirect continues with the fallback handling below
                            throw Exception()
                        }
                    }
                    // Reached when there is no usable redirect. It opens finalUrl through the
                    // resolve-checked launcher.
                    startActivity(
                        Uri.parse(finalUrl ?: ""),
                        context
                    ) { isDigital, uri, ctx ->
                        exitAndGoToResolvedActivity(
                            isDigital,
                            uri.toString(),
                            ctx
                        )
                    }
                } catch (e: Exception) {
                    // Reports redirect 0 as failed. The type falls back to 3 when no redirect
                    // exists.
                    Timber.e(e.message)
                    AppUrlRouter.repo.reDirectStatus(
                        directs.getOrNull(0)?.type ?: 3,
                        RedirectSuccess.REDIRECT_SUCCESS_FAILED.ordinal,
                        parsedDirects.reference ?: "",
                        directs.getOrNull(0)?.url ?: "", 0, directs.size
                    )

                    // A second redirect of the browser type opens finalUrl without a resolve
                    // check, then reports index 1 as successful.
                    if (directs.size > 1 && directs[1].type == RedirectsType.BrowserRedirect.ordinal) {
                        startActivity(
                            Uri.parse(finalUrl ?: ""),
                            context
                        ) { isDigital, uri, ctx ->

                            exitAndGoToBrowser(
                                isDigital,
                                uri,
                                ctx
                            )
                        }
                        AppUrlRouter.repo.reDirectStatus(
                            directs[1].type ?: 1,
                            RedirectSuccess.REDIRECT_SUCCESS_SUCCESS.ordinal,
                            parsedDirects.reference ?: "",
                            directs[1].url ?: "", 1, directs.size
                        )
                    } else {
                        // Any other case falls back to opening finalUrl through the
                        // resolve-checked launcher.
                        startActivity(
                            Uri.parse(finalUrl ?: ""),
                            context
                        ) { isDigital, uri, ctx ->
                            exitAndGoToResolvedActivity(
                                isDigital,
                                uri.toString(),
                                ctx
                            )
                        }
                    }
                }
            }
        } else {
            // Direct path: the lambda ignores its uri and context arguments and uses finalUrl and
            // the outer context.
            startActivity(
                Uri.parse(finalUrl.ifEmpty { "" }),
                context
            ) { isDigital, _, _ ->
                exitAndGoToResolvedActivity(
                    isDigital,
                    finalUrl,
                    context
                )
            }
        }
    }

    /**
     * Every launch in this object goes through here. This private method is the one that
     * browseProduct's three-argument calls reach.
     */
    private fun startActivity(
        landingPageUri: Uri,
        context: Context,
        exitAndGo: (Boolean, Uri, Context) -> Unit,
    ) {
        // A second request made while one is in flight is dropped silently.
        if (isProcessingDigitalProduct) {
            return
        }

        isProcessingDigitalProduct = true

        // Always passes isDigital as false, so the caller's lambda decides how the URI is opened.
        exitAndGo(false, landingPageUri, context)
    }

    /**
     * Launches the VIEW intent without checking that any activity can handle it.
     */
    private fun exitAndGoToBrowser(isDigital: Boolean, landingPageUri: Uri, context: Context) {
        (context.getActivity() as? BaseActivity)?.hideLoading()

        isProcessingDigitalProduct = false
        // Opens the URI as given. When isDigital is set, it adds FLAG_ACTIVITY_NEW_DOCUMENT and
        // sends the current task to the back.
        val browserIntent = Intent(Intent.ACTION_VIEW, landingPageUri)
        if (isDigital) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            context.getActivity()?.moveTaskToBack(true)
        }
        browserIntent.startActivity(context)
    }

    /**
     * Same steps as exitAndGoToBrowser, except that it launches only when resolveActivity finds a
     * handler.
     */
    private fun exitAndGoToResolvedActivity(isDigital: Boolean, url: String?, context: Context) {

        (context.getActivity() as? BaseActivity)?.hideLoading()

        isProcessingDigitalProduct = false
        // A null url yields an intent with no data.
        val browserIntent = Intent(Intent.ACTION_VIEW, if (url != null) { Uri.parse(url) } else null)
        // When no activity can handle the URL, the loading indicator is still hidden and the flag
        // cleared, but nothing opens.
        if(browserIntent.resolveActivity(context.packageManager) != null) {
            if (isDigital) {
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                context.getActivity()?.moveTaskToBack(true)
            }
            browserIntent.startActivity(context)
        }
    }
    /**
     * Exact match after lowercasing the input only. A name that differs just in case matches,
     * while one with an extra space or a different suffix does not.
     */
    private fun isApprovedRetailers(focusedRetailer: String): Boolean {
        val approvedRetailers = arrayOf(
            "amazon (br)", "amazon (ca)", "amazon (de)",
            "amazon (es)", "amazon (fr)", "amazon (it)",
            "amazon (uk)", "amazon (us)", "ebay us",
            "sak's fifth avenue", "astr the label (us)",
            "adidas (us)", "gap (us)", "gap (ca)", "target",
            "walmart (us)", "nordstrom", "asos (global)"
        )

        return approvedRetailers.contains(focusedRetailer.lowercase())
    }
}
