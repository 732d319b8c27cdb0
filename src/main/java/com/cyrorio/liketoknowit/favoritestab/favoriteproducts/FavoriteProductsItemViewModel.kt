/*
 * View model behind one favorite-product row. It turns the row's saved wish into the data that
 * shop, share, remove, menu and view-post actions need, filling gaps from the wish's own ids.
 * Shopping flows through shopNow, mergeProductForShop and ltkWithPublisherForShop into
 * browseOrVariants, which either posts a variants event or opens the product browser. Removal is
 * handed to a short-lived FavoriteProductsMenuBottomSheetViewModel built around a copy of this
 * row. The only mutable state is menuClick, which debounces showMenu; repositories and helpers are
 * resolved lazily through Koin.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import android.content.SharedPreferences
import android.os.SystemClock
import android.view.View

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.discover.shopnow.ShopNowMissingEvent
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.menu.FavoriteProductMenuBottomSheet
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.menu.FavoriteProductsMenuBottomSheetViewModel
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.productcard.ShowProductVariantsEvent
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.Sales

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FavoriteProductsItemViewModel(
    val item: FavoriteProductsItem.Item,
    private val bottomSheetDelegate: BottomSheetDelegate
) : KoinComponent, AvailableSaleDelegate {

    /**
     * Tag values a row view may carry; shopNow compares only against shopNowSourceImage, so any
     * other tag, null included, is treated as a button click.
     */
    companion object {
        const val shopNowSourceButton = "BUTTON"
        const val shopNowSourceImage = "IMAGE"
    }

    /**
     * Resolved lazily through Koin on first access, like the two fields below.
     */
    val preferences: SharedPreferences by inject()
    private val ltksRepository: LtksRepository by inject()
    private val toastFactory: ToastFactory by inject()

    /**
     * Forwards to the default getSale of AvailableSaleDelegate; browseOrVariants uses it to look
     * up the retailer's current sale.
     */
    override fun getSale(retailerId: String): Sales? = super.getSale(retailerId)

    /**
     * elapsedRealtime of the last accepted menu open; the initial 0 lets the first tap through.
     */
    private var menuClick: Long = 0

    /** The saved product of this row, if the wish has one. */
    val product: Product?
        get() = item.wish?.product

    /** Removes this row's product from the favorites (after the user confirms). */
    fun deleteItem() {
        // Uses the view-less removeFavorite overload, so the ComposeView is built on the home
        // activity or the application context.
        removeFavorite()
    }

    fun shopNow(view: View) {
        val wish = item.wish ?: return
        // When the wish has no product, a placeholder is built from the wish's productId and
        // ltkId, with its wish back-link set.
        val displayProduct = wish.product ?: Product().apply {
            if (this.id.isNullOrBlank() && !wish.productId.isNullOrBlank()) this.id = wish.productId
            if (this.ltkId.isNullOrBlank() && !wish.ltkId.isNullOrBlank()) this.ltkId = wish.ltkId
            this.wish = wish
        }
        val product = mergeProductForShop(wish, displayProduct)
        // A product that still has a blank id after merging is dropped without feedback, e.g. a
        // placeholder whose wish also lacks productId.
        if (product.id.isNotBlank()) {
            val ltkWithPublisher = ltkWithPublisherForShop(wish, product)
            browseOrVariants(
                view,
                product,
                LtkWithProduct(ltkWithPublisher, product),
                if (view.tag == shopNowSourceImage) ShopNow.UserClickView.IMAGE else ShopNow.UserClickView.BUTTON
            )
        }
    }

    private fun browseOrVariants(view: View,
                                 product: Product,
                                 item: LtkWithProduct,
                                 from: ShopNow.UserClickView) {
        var showedVariants = false
        // The variants sheet needs the feature flag, hasVariants == true and a non-blank
        // catalogRetailerProductId; failing any of these falls through to the plain browser.
        if (IsFeatureFlag.showCartShopify() && item.product.productDetails?.hasVariants == true) {
            val productDetails = item.product.productDetails
            val id = productDetails?.catalogRetailerProductId
            if (!id.isNullOrBlank()) {
                val ltkId = item.ltk.ltk.id
                // A missing publisher id is sent as an empty string.
                val publisherId = item.ltk.ltk.publisherId ?: ""
                showProductVariants(id, ltkId, publisherId, item, from, searchQuery = this@FavoriteProductsItemViewModel.item.searchQuery)
                showedVariants = true
            }
        }

        if (!showedVariants) {
            // The sale's promo title becomes a lowercase slug, e.g. "Summer Sale" gives
            // "summer-sale"; with no sale for the retailer (a null retailerId is looked up as "")
            // the slug is null.
            val promoSlug = getSale(product.retailerId ?: "")?.promoTitle?.lowercase(Locale.ROOT)?.replace(" ", "-")
            ShopNow.browseProduct(
                ltkWithProduct = item,
                context = view.context,
                userClickView = from,
                source = ShopNow.Source.FAVORITE,
                searchQuery = this.item.searchQuery,
                se = promoSlug
            )
        }
        // Fires on both paths, after the variants event or the browser launch.
        ShopNowMissingEvent.browseProduct(if (from == ShopNow.UserClickView.IMAGE)
            "/product-browser-image-missing-event-test"
        else
            "/product-browser-missing-event-test")
    }

    /**
     * Takes the wish's product (or the display product) and fills its missing fields
     * from the display product, falling back to the wish's own data.
     */
    private fun mergeProductForShop(wish: Wish, displayProduct: Product): Product {
        // Mutates and returns the wish's own product when it exists; each blank or null field is
        // filled first from displayProduct, then from the wish. Example: a blank id with
        // displayProduct.id "" ends up as wish.productId.
        val product = wish.product ?: displayProduct
        if (product.id.isNullOrBlank()) product.id = displayProduct.id.ifBlank { wish.productId }
        if (product.ltkId.isNullOrBlank()) product.ltkId = displayProduct.ltkId ?: wish.ltkId
        if (product.hyperlink.isNullOrBlank()) product.hyperlink = displayProduct.hyperlink ?: wish.product?.hyperlink
        if (product.links == null) product.links = displayProduct.links ?: wish.product?.links
        if (product.productDetails == null) product.productDetails = displayProduct.productDetails ?: wish.product?.productDetails
        if (product.imageUrl.isNullOrBlank()) product.imageUrl = displayProduct.imageUrl ?: wish.product?.imageUrl
        if (product.productDetailsId.isNullOrBlank()) product.productDetailsId = displayProduct.productDetailsId ?: wish.product?.productDetailsId
        // The back-link to the wish is always reset, even when every field was already filled.
        product.wish = wish
        return product
    }

    private fun ltkWithPublisherForShop(wish: Wish, product: Product): LtkWithPublisher {
        // The wish's own LtkWithPublisher is reused when present; otherwise a minimal one is built
        // around this single product.
        var ltkWithPublisher = wish.ltkWithPublisher
        if (ltkWithPublisher == null) {
            ltkWithPublisher = LtkWithPublisher()
            // The LTK id comes from wish.ltkId, or from the product's ltkId when that is null or
            // blank.
            val ltk = Ltk((wish.ltkId ?: "").ifBlank { product.ltkId ?: "" })
            // A blank product id leaves productIds empty instead of holding an empty string.
            ltk.productIds = listOfNotNull(product.id.ifBlank { null })
            ltk.products = mutableListOf(product)
            ltkWithPublisher.ltk = ltk
            // The wrapper's products and the LTK's products point to the same list.
            ltkWithPublisher.products = ltkWithPublisher.ltk.products
        }
        return ltkWithPublisher
    }

    private fun showProductVariants(
        id: String?,
        ltkId: String?,
        publisherId: String?,
        item: LtkWithProduct,
        from: ShopNow.UserClickView,
        ctaText: String = "",
        searchQuery: String = ""
    ) {
        // IMAGE clicks track "/product-browser-image"; every other source tracks
        // "/product-browser", and only BUTTON clicks also send the Braze event name.
        val path = when (from) {
            ShopNow.UserClickView.IMAGE -> "/product-browser-image"
            else -> "/product-browser"
        }

        EventTrackingManager.favoriteProductEvent(
            eventName = path,
            publisher = item.ltk.publisher,
            wish = Wish.createFakeWishFromProduct(item),
            brazeEventName = if (from == ShopNow.UserClickView.BUTTON) "/product-browser" else null,
            source = ShopNow.Source.OLD_PRODUCT_CARD,
            ctaText = ctaText,
            searchQuery = searchQuery
        )

        // The recently-shopped update is posted before the variants event, so listeners see it
        // first.
        MainBus.sBus.post(UpdateRecentlyShoppedEvent(item.cp()))

        var screenshotEventKnownName: String = "1945"
        var likeNetwork: String? = null
        var likeType: String? = null

        // Like type and network are read only for liked LTKs; otherwise both go out as null in the
        // event.
        if (item.ltk.isLiked) {
            likeType = item.ltk.like?.likeType
            if (likeType == "SCREENSHOT") {
                screenshotEventKnownName = "1946"
            }
            likeNetwork = item.ltk.like?.network
        }

        // A null catalog id is sent as ""; hasDiscount is always false from this path.
        val showProductVariantsEvent = ShowProductVariantsEvent(
            id ?: "",
            ltkId,
            publisherId,
            likeSource = likeNetwork,
            likeTrigger = likeType,
            hasDiscount = false,
            matching = item.product.matching,
            wishCollectionItem = item
        )

        MainBus.sBus.post(showProductVariantsEvent)
    }

    /**
     * Wraps a copy of this row (index 0, a fresh ComposeView on the view's context) in a new menu
     * view model and lets it run the removal, including any confirmation.
     */
    fun removeFavorite(view: View) {
        FavoriteProductsMenuBottomSheetViewModel(
            MutableStateFlow(FavoriteProductsItem.Item(0, ComposeView(view.context), item.wish, item.publisher, searchQuery = item.searchQuery)),
            bottomSheetDelegate
        ).removeFavorite(view)
    }

    /**
     * Same as the overload above, but with no view at hand the ComposeView uses the home activity,
     * or the application context when there is none.
     */
    fun removeFavorite() {
        FavoriteProductsMenuBottomSheetViewModel(
            MutableStateFlow(FavoriteProductsItem.Item(
                0,
                ComposeView(RsApplication.appBase.homeActivity ?: RsApplication.appContext),
                item.wish,
                item.publisher,
                searchQuery = item.searchQuery
            )),
            bottomSheetDelegate
        ).removeFavorite()
    }

    /**
     * The view is ignored; both overloads end in doShareFavorite.
     */
    fun shareFavorite(@Suppress("UNUSED_PARAMETER") view: View) {
        doShareFavorite()
    }

    fun shareFavorite() {
        doShareFavorite()
    }

    private fun doShareFavorite() {
        val wish = item.wish ?: return

        // A blank product id counts as absent; the display product's id is used instead.
        val productId = wish.productId?.ifBlank { null }
        val displayProduct = wish.product ?: Product().apply {
            if (this.id.isNullOrBlank() && !wish.productId.isNullOrBlank()) this.id = wish.productId
            if (this.ltkId.isNullOrBlank() && !wish.ltkId.isNullOrBlank()) this.ltkId = wish.ltkId
            this.wish = wish
        }

        // The share id prefers a non-blank wish.productId, then the display product's id, else
        // null; if the LTK cannot be resolved, a toast reports that sharing is unavailable.
        SavedProductViewPost.shareSavedProduct(
            wish = wish,
            product = displayProduct,
            ltksRepository = ltksRepository,
            onShareReady = { ltk -> ShareTask(ltk, productId ?: displayProduct.id.ifBlank { null }) },
            onUnavailable = {
                toastFactory.showMessage(
                    RsApplication.appContext.getString(R.string.unable_to_share_this_product)
                )
            }
        )
    }

    fun showMenu(anchorView: View) {
        // Taps within 2000 ms of the last accepted one are ignored; the timestamp is updated
        // before the wish check, so a tap on a row without a wish still starts the window.
        if (SystemClock.elapsedRealtime() < menuClick + 2000L) return
        menuClick = SystemClock.elapsedRealtime()
        val wish = item.wish ?: return
        val ltkPub = wish.ltkWithPublisher
        val favoriteProductMenuBottomSheet = FavoriteProductMenuBottomSheet.newInstance(wish, ltkPub?.publisher)
        // Assumes the anchor view's context is a FragmentActivity; any other context makes the
        // cast throw.
        favoriteProductMenuBottomSheet.show((anchorView.context as FragmentActivity).supportFragmentManager, anchorView.context.getString(R.string.favorite_product_menu_bottom_sheet_tag))
        // Tracked after the sheet is shown, with the row's publisher instead of the LTK's.
        EventTrackingManager.favoriteProductEvent("/page/favorites/products/product-cell/kebab-menu",
            item.publisher, item.wish, searchQuery = item.searchQuery)
    }

    fun viewPost(anchorView: View) {
        val wish = item.wish ?: return
        val displayProduct = wish.product ?: Product().apply {
            if (this.id.isNullOrBlank() && !wish.productId.isNullOrBlank()) this.id = wish.productId
            if (this.ltkId.isNullOrBlank() && !wish.ltkId.isNullOrBlank()) this.ltkId = wish.ltkId
            this.wish = wish
        }
        // Ids are merged before the lookup so a wish without a product can still open its post;
        // the tracking event fires only through onOpened.
        val product = mergeProductForShop(wish, displayProduct)

        SavedProductViewPost.openViewPost(
            wish = wish,
            product = product,
            ltksRepository = ltksRepository,
            onOpened = {
                EventTrackingManager.favoriteProductEvent(
                    "/page/favorites/products/product-cell/kebab-menu/view-ltk",
                    item.publisher, item.wish, searchQuery = item.searchQuery
                )
            }
        )
    }

    /** The saving, row tint and price of the data-bound row (favorite_products_item). */
    fun getSavings(): String = PriceHistoriesSaleInfo(item).getSavings()

    /**
     * Like getSavings, each call builds a fresh PriceHistoriesSaleInfo from the item; nothing is
     * cached between the three getters.
     */
    fun getBackgroundTint(): Int = PriceHistoriesSaleInfo(item).getBackgroundTint()

    fun getFormattedPrice(): android.text.Spannable = PriceHistoriesSaleInfo(item).getFormattedPrice()
}
