/*
 * Holds the Compose state behind the shopping cart screens and forwards cart actions to a
 * CartViewModel taken from Koin. Most methods pass this holder and a caller-supplied
 * CoroutineScope to that view model. A few first work out a request argument locally, such as
 * finding a cart item id by retailer product variant or collecting the ids of unavailable items.
 * The items shown for one cart are found by filtering cartsResponse by the selected cart's
 * cartItemIds. openPDP rebuilds a product and LTK from a cart item and posts tracking,
 * recently-shopped and variants events on MainBus so the variants sheet can open.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import api.cart.AddToCartPostRequest

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.cart.data.Cart
import com.cyrorio.liketoknowit.compose.cart.data.CartItems
import com.cyrorio.liketoknowit.compose.cart.data.CartsResponse
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.cart.data.RetailerProductVariants
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.productcard.ShowProductVariantsEvent
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.extensions.KotlinExtensions.toDoubleOrZero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

import org.koin.java.KoinJavaComponent

import java.util.UUID

class LTKShoppingCartDataVM: ICachedVM {

    val testTag = "cartsPage"
    val testTagForCartPage = "cartPage"

    /**
     * Resolved once through Koin when this holder is created; most forwarding methods below hand
     * it this holder together with the caller's CoroutineScope.
     */
    val viewModel: CartViewModel = KoinJavaComponent.get(CartViewModel::class.java)

    /**
     * Each refreshData call stores a fresh random UUID here, so anything keyed on this value sees
     * a new string after every refresh.
     */
    val refreshKey = mutableStateOf(UUID.randomUUID().toString())

    val isClickViewCart = mutableStateOf(false)
    val isRefresh = mutableStateOf(false)
    val isPullToRefreshActive = mutableStateOf(true)

    /**
     * Declared var so the scroll state can be replaced with a fresh LazyListState; the main and
     * second lists keep separate scroll positions.
     */
    var mainLazyListState: LazyListState = LazyListState()

    var secondLazyListState: LazyListState = LazyListState()

    val badgeSize = mutableStateOf(0)

    val cartsResponse = mutableStateOf(CartsResponse())
    /**
     * Takes the list from the initial empty CartsResponse when the holder is built; it is not
     * bound to cartsResponse, so later responses change it only when it is assigned again.
     */
    val availableCarts = mutableStateOf(cartsResponse.value.carts)
    val selectedCart = mutableStateOf(Cart())
    val selectedCartItem = mutableStateOf(CartItems())
    /**
     * Like availableCarts, this starts from the initial empty response; handleViewCartsClick
     * reassigns it for the selected cart.
     */
    val availableCartItems = mutableStateOf<List<CartItems>>(cartsResponse.value.cartItems)
    val refreshCartItemQuantity = mutableStateOf(true)
    val checkoutEnabled = mutableStateOf(true)
    val checkoutClicked = mutableStateOf(false)
    val isLoading = mutableStateOf(false)
    val showAddToCartToast = mutableStateOf(false)
    val showMaxQuantityWarningToast = mutableStateOf(false)
    val showUpdateCartWarningToast = mutableStateOf(false)
    val showCheckoutWarningToast = mutableStateOf(false)
    val isAddToCartVisible = mutableStateOf(true)
    val selectedRetailerProductVariantId = mutableStateOf<String?>(null)

    /**
     * A plain var rather than Compose state, so changing it triggers no recomposition.
     */
    var hasDoneInitialFetch: Boolean = false

    fun fetchData(coroutineScope: CoroutineScope) {
        viewModel.fetchCarts(this, coroutineScope)
    }

    fun addToCarts(coroutineScope: CoroutineScope, addToCartPostRequest: AddToCartPostRequest, productVariantsVM: ProductVariantsVM) {
        viewModel.addToCarts(this, coroutineScope, addToCartPostRequest, productVariantsVM)
    }

    fun updateCarts(coroutineScope: CoroutineScope, addToCartPostRequest: AddToCartPostRequest, productVariantsVM: ProductVariantsVM){
        // Starts as an empty string. If no cart item has the request's variant id, the empty
        // string is passed on; if several match, the id of the last one wins.
        var cartItemRequestId: String? = ""
        cartsResponse.value.cartItems.forEach {
            if (it.retailerProductVariantId == addToCartPostRequest.retailerProductVariantId)
                cartItemRequestId = it.id
        }

        viewModel.updateCarts(this, coroutineScope, addToCartPostRequest, cartItemRequestId,productVariantsVM)
    }

    fun removeCart(coroutineScope: CoroutineScope) {
        viewModel.removeCart(this, coroutineScope, selectedCart.value)
    }

    fun removeCartItem(coroutineScope: CoroutineScope, cartItemID: String) {
        viewModel.removeCartItem(this, coroutineScope, cartItemID)
    }

    // Builds a minimal LTK/product pair from the cart item so the product variants sheet can be shown.
    fun openPDP(productDetails: ProductDetails?, retailerProductVariant: RetailerProductVariants?, cartItem: CartItems) {
        // A null contentProductId becomes an empty catalog id on the Product.
        val product = Product(catalogRetailerProductId = cartItem.contentProductId ?: "",
            contentSourceId = cartItem.contentSourceId, productDetailsId = cartItem.productDetailsId)

        product.productDetails = models.ProductDetails().apply {
            id = productDetails?.id ?: ""
            advertiserName = productDetails?.name
            name = productDetails?.name
            price = productDetails?.price
            pricePercentChange = productDetails?.percentChange.toDoubleOrZero()
            currency = productDetails?.currency
            currentPrice = retailerProductVariant?.salePrice.toDoubleOrZero()
            previousPrice = retailerProductVariant?.price.toDoubleOrZero()
            localPrice = productDetails?.localPrice
            hasVariants = productDetails?.hasVariants ?: false
            catalogRetailerProductId = productDetails?.catalogRetailerProductId
            available = productDetails?.available
        }
        product.retailerId = productDetails?.retailerId

        val ltk = Ltk(id = cartItem.contentSourceId ?: "", advertiserParentId = productDetails?.advertiserParentId)

        // accountId falls back to 0 both when creatorAccountId is null and when it is not an
        // integer; for example, "abc" gives 0 and "42" gives 42.
        val product1 = LtkWithProduct(
            ltkWithPublisher = LtkWithPublisher(
                ltk,
                Publisher(
                    ProfileLegacy(
                        accountId = (cartItem.creatorAccountId ?: "0").toIntOrNull() ?: 0
                    )
                )
            ),
            product = product
        )

        // Keyed on productDetails' catalogRetailerProductId; when productDetails or that id is
        // null, no event is posted and no sheet opens.
        product1.product.productDetails?.catalogRetailerProductId?.let {
            showProductVariants(
                it,
                product1.ltk.ltk.id ?: "",
                product1.ltk.ltk.publisherId ?: "",
                product1,
                ShopNow.UserClickView.IMAGE
            )
        }
    }

    private fun showProductVariants(
        id: String,
        ltkId: String,
        publisherId: String ?= null,
        item: LtkWithProduct,
        from: ShopNow.UserClickView,
        ctaText: String = ""
    ) {
        // A missing details object or percent change counts as 0.0, which makes hasDiscount false;
        // for example, 0.2 gives true and -0.1 gives false.
        val changePercent = item.product.productDetails?.pricePercentChange ?: 0.0

        // Image clicks log under the image path and all other sources under the plain path. Only
        // BUTTON clicks pass the plain path as the fourth argument; any other source passes null.
        // openPDP always passes IMAGE.
        EventTrackingManager.favoriteProductEvent(
            if (from == ShopNow.UserClickView.IMAGE) "/product-browser-image" else "/product-browser",
            item.ltk.publisher,
            Wish.createFakeWishFromProduct(item),
            if (from == ShopNow.UserClickView.BUTTON) "/product-browser" else null,
            ShopNow.Source.OLD_PRODUCT_CARD,
            changePercent > 0,
            ctaText
        )
        // Posted before the variants event, so the recently shopped update goes out on the bus
        // first.
        MainBus.sBus.post(UpdateRecentlyShoppedEvent(item.cp()))
        // Items that are not liked keep this default label, with null source and trigger. A liked
        // item switches label only when its like type is SCREENSHOT, and it copies the like's
        // network and type.
        var recommendationLabel: String? = "1945"
        var source: String? = null
        var trigger: String? = null
        if (item.ltk.isLiked) {
            recommendationLabel = if (item.ltk.like?.likeType == "SCREENSHOT") {
                "1946"
            } else {
                "1945"
            }

            source = item.ltk.like?.network
            trigger = item.ltk.like?.likeType
        }

        MainBus.sBus.post(
            ShowProductVariantsEvent(
                catalogRetailerProductId = id,
                ltkId = ltkId,
                publisherId = publisherId,
                recommendationLabel = recommendationLabel,
                likeSource = source,
                likeTrigger = trigger,
                hasDiscount = changePercent > 0,
                matching = item.product.matching,
                wishCollectionItem = item
            )
        )
    }

    fun removeFromCarts(coroutineScope: CoroutineScope, addToCartPostRequest: AddToCartPostRequest){
        // Same lookup as updateCarts: an empty string when no item matches the variant id, and the
        // last match when several do.
        var cartItemRequestId: String? = ""
        cartsResponse.value.cartItems.forEach {
            if (it.retailerProductVariantId == addToCartPostRequest.retailerProductVariantId)
                cartItemRequestId = it.id
        }

        viewModel.removeFromCarts(this, coroutineScope, cartItemRequestId)
    }

    fun refreshData() {
        refreshKey.value = UUID.randomUUID().toString()
    }

    fun handleViewCartsClick(coroutineScope: CoroutineScope) {
        // Keeps the response's items whose id appears in the selected cart's cartItemIds, so the
        // visible list follows whichever cart is selected.
        availableCartItems.value = cartsResponse.value.cartItems.filter {
            selectedCart.value.cartItemIds.contains(
                it.id
            )
        }
    }

    fun updateQuantityForCartItem(coroutineScope: CoroutineScope, cartItemId: String, quantity: Int) {
        viewModel.updateCartItem(this, coroutineScope, cartItemId, quantity)
    }

    /**
     * Sets [cartItem]'s quantity: [quantity] is the new total when [isTotal], else the amount that
     * [operation] ("add" or "subtract") changes it by. Returns once the request is done.
     */
    suspend fun updateQuantity(cartItem: CartItems, quantity: Int, operation: String, isTotal: Boolean) = coroutineScope {
        // A null quantity counts as 0. For example, with a current quantity of 3 and a quantity
        // argument of 2, isTotal gives 2, "subtract" gives 1, and any other operation string gives
        // 5.
        val current = cartItem.quantity ?: 0
        val newQuantity = when {
            isTotal -> quantity
            operation == "subtract" -> current - quantity
            else -> current + quantity
        }
        // A null item id is sent as an empty string. The scope passed is the one coroutineScope
        // opened, so any coroutine launched in it must finish before this function returns.
        updateQuantityForCartItem(this, cartItem.id ?: "", newQuantity)
    }

    /** Removes [cartItem] from its cart; returns once the request is done. */
    suspend fun removeFromCart(cartItem: CartItems) = coroutineScope {
        removeCartItem(this, cartItem.id ?: "")
    }

    fun handleCheckoutClick(coroutineScope: CoroutineScope, cartId: String) {
        viewModel.checkOutCartResponse(coroutineScope, cartId, this)
    }

    fun handleStartShoppingClick(coroutineScope: CoroutineScope) {
        viewModel.handleStartShoppingClick( coroutineScope)
    }

    fun handleRemoveUnavailableItemsClick(coroutineScope: CoroutineScope, cartId: String) {
        // Takes the items currently shown and keeps those whose variant is absent from the
        // response or whose availability is not true (false or null). Null item ids become empty
        // strings.
        val cartItemIds = availableCartItems.value.asSequence()
            .filter {
                val retailerProductVariants = cartsResponse.value.retailerProductVariants.firstOrNull { variants -> it.retailerProductVariantId == variants.id }
                retailerProductVariants?.availability != true
            }
            .map { it.id ?: "" }
            .toMutableList()
        // No request is sent when every shown item is available.
        if (cartItemIds.isNotEmpty()) {
            viewModel.removeCartItems(this, coroutineScope, cartItemIds)
        }
    }

    /** The carts the search bar's cart badge shows, reset with the other cart states. */
    val cartsState = mutableStateOf(CartsResponse())

    /** The cart items the search bar's cart badge counts. */
    val cartsItemsState = mutableStateOf(CartsResponse())

    /** The last cart items response, which the cart screen edits in place. */
    val cartItemsResponse = mutableStateOf<CartsResponse?>(CartsResponse())
}
