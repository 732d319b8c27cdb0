/*
 * Runs shopping-cart operations against Repo inside coroutine scopes that callers pass in, and
 * copies each server reply into the shared LTKShoppingCartDataVM state the UI reads. Each public
 * method launches one coroutine. It calls a repo method, parses the returned string where needed,
 * then changes state.cartsResponse, the cached cart payload, and derives availableCarts,
 * availableCartItems and badgeSize from it. Add and update paths go through updateCartResponse,
 * which upserts by id. Remove paths filter the cached lists locally instead of fetching again,
 * then may navigate back, post on MainBus or send analytics events.
 */
package com.cyrorio.liketoknowit.compose.cart

import api.cart.AddToCartPostRequest
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.cart.data.AddToCartsResponse
import com.cyrorio.liketoknowit.compose.cart.data.Cart
import com.cyrorio.liketoknowit.compose.cart.data.CartItems
import com.cyrorio.liketoknowit.compose.cart.data.CartsResponse
import com.cyrorio.liketoknowit.compose.cart.data.CheckoutCartResponse
import com.cyrorio.liketoknowit.compose.cart.data.Retailers
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.productcard.ShopifyCheckoutEvent
import com.cyrorio.liketoknowit.utilities.CaptionHelper
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import common.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Keeps no cart data of its own: every method receives the state holder and the coroutine scope as
 * parameters and writes its results into that state.
 */
class CartViewModel : KoinComponent {
    /**
     * Resolved from Koin as soon as an instance is built, so Repo must already be registered when
     * this class is created.
     */
    val repo: Repo = KoinJavaComponent.get(Repo::class.java)

    /**
     * Replaces the whole cached response with the server's copy, then derives availableCarts and
     * badgeSize from it. The badge counts cart items across every cart, not only the selected one.
     */
    fun fetchCarts(state: LTKShoppingCartDataVM, coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            val result = repo.fetchCarts(IsFeatureFlag.useNetworkCache())
            try {
                val response = result.data
                Timber.d("fetchCarts response : $response")
                val cartsResponse =
                    GsonRs.gsonRs.fromJson(
                        response, CartsResponse::class.java
                    )
                // Every later derived value reads state.cartsResponse, so it must be assigned
                // before the two lines below.
                state.cartsResponse.value = cartsResponse

                state.availableCarts.value = state.cartsResponse.value.carts
                state.badgeSize.value = state.cartsResponse.value.cartItems.size
            } catch (e: Exception) {
                Timber.e(e.message)
            }
            // Sits after the try/catch, so the loading indicator is hidden both on success and
            // when parsing or reading the response throws.
            ScreenNavigation.hideLoading()
        }
    }

    /**
     * Treats the add as successful only when the parsed response carries a cart with a non-null,
     * non-empty id. Any other reply, and any exception, raises the warning toast on
     * productVariantsVM instead of the cart state.
     */
    fun addToCarts(
        state: LTKShoppingCartDataVM,
        coroutineScope: CoroutineScope,
        addToCartPostRequest: AddToCartPostRequest,
        productVariantsVM: ProductVariantsVM,
    ) {
        coroutineScope.launch {
            val result = repo.addToCarts(addToCartPostRequest = addToCartPostRequest)
            try {
                val response = result.data
                Timber.d("addToCarts post request: ${addToCartPostRequest.toJsonString()}")
                Timber.d("addToCarts response : $response")
                val addToCartsResponse =
                    GsonRs.gsonRs.fromJson(
                        response, AddToCartsResponse::class.java
                    )

                // The elvis default makes a null cart and a null id take the same failure branch
                // as an empty id.
                if ((addToCartsResponse.cart?.id ?: "").isNotEmpty()) {
                    // The merge must run before the filter below, because that filter reads the
                    // merged cartItems. Without it the newly added item would be missing from
                    // availableCartItems.
                    updateCartResponse(state, data = addToCartsResponse)
                    state.isAddToCartVisible.value = false
                    // Selection switches to the cart that was just added to, so the following
                    // filter shows that cart's items.
                    state.selectedCart.value = addToCartsResponse.cart ?: Cart()
                    state.availableCartItems.value = state.cartsResponse.value.cartItems.filter {
                        cartItem ->
                        cartItem.id in state.selectedCart.value.cartItemIds
                    }
                    state.showAddToCartToast.value = true

                    // The retailer is looked up in the response's own retailers list, not in the
                    // cache. If nothing matches, the analytics event gets an empty display name.
                    val retailer: Retailers? =
                        addToCartsResponse.retailers.firstOrNull {
                            it.id == addToCartsResponse.cart?.retailerId
                        }
                    EventTrackingManager.addedProductToCart(
                        eventName = "/added-product-to-cart",
                        retailer?.displayName ?: ""
                    )
                } else {
                    // Also reached when the server answers without a usable cart id, which is not
                    // treated as an exception.
                    productVariantsVM.showAddToCartWarningToast.value = true
                }
            } catch (e: Exception) {
                productVariantsVM.showAddToCartWarningToast.value = true
                Timber.e(e.message)
            }
        }
    }

    // Merges the response into the cached carts state, replacing entries that share an id and appending new ones.
    private fun updateCartResponse(state: LTKShoppingCartDataVM, data: AddToCartsResponse) {
        // The cart upsert uses the index from isCartExist, so if several cached carts share the
        // id, only the last one is replaced.
        data.cart?.let {
            val index = isCartExist(state.cartsResponse.value.carts, data)
            if (index >= 0) {
                state.cartsResponse.value.carts[index] = it
            } else {
                state.cartsResponse.value.carts.add(it)
            }
        }
        // For each incoming item the whole cached list is scanned and every entry with the same id
        // is overwritten. Items that do not match are appended. Example: cached [a, b] merged with
        // response [b', c] gives [a, b', c].
        for (cartItem in data.cartItems) {
            var isExist = false
            state.cartsResponse.value.cartItems.forEachIndexed { idx, item ->
                if (cartItem.id == item.id) {
                    state.cartsResponse.value.cartItems[idx] = cartItem
                    isExist = true
                }
            }
            if (!isExist) {
                state.cartsResponse.value.cartItems.add(cartItem)
            }
        }

        // Same upsert-by-id pattern as cart items, applied to retailers.
        for (retailer in data.retailers) {
            var isExist = false
            state.cartsResponse.value.retailers.forEachIndexed { idx, item ->
                if (retailer.id == item.id) {
                    state.cartsResponse.value.retailers[idx] = retailer
                    isExist = true
                }
            }
            if (!isExist) {
                state.cartsResponse.value.retailers.add(retailer)
            }
        }

        // Same upsert-by-id pattern, applied to retailer product variants.
        for (retailerProductVariant in data.retailerProductVariants) {
            var isExist = false
            state.cartsResponse.value.retailerProductVariants.forEachIndexed { idx, item ->
                if (retailerProductVariant.id == item.id) {
                    state.cartsResponse.value.retailerProductVariants[idx] = retailerProductVariant

                    isExist = true
                }
            }
            if (!isExist) {
                state.cartsResponse.value.retailerProductVariants.add(retailerProductVariant)
            }
        }

        // Same upsert-by-id pattern, applied to product details.
        for (productDetail in data.productDetails) {
            var isExist = false
            state.cartsResponse.value.productDetails.forEachIndexed { idx, item ->
                if (productDetail.id == item.id) {
                    state.cartsResponse.value.productDetails[idx] = productDetail
                    isExist = true
                }
            }
            if (!isExist) {
                state.cartsResponse.value.productDetails.add(productDetail)
            }
        }

        // Catalog retailer products are keyed by rpId rather than id, so two entries with
        // different ids but the same rpId count as the same product.
        for (catalogRetailerProduct in data.catalogRetailerProducts) {
            var isExist = false
            state.cartsResponse.value.catalogRetailerProducts.forEachIndexed { idx, item ->
                if (catalogRetailerProduct.rpId == item.rpId) {
                    state.cartsResponse.value.catalogRetailerProducts[idx] = catalogRetailerProduct
                    isExist = true
                }
            }
            if (!isExist) {
                state.cartsResponse.value.catalogRetailerProducts.add(catalogRetailerProduct)
            }
        }

        // Recomputed after the merge so the badge includes any appended items.
        state.badgeSize.value = state.cartsResponse.value.cartItems.size
    }

    // Returns the index of the last cart whose id matches the response cart, or -1.
    private fun isCartExist(carts: ArrayList<Cart>, data: AddToCartsResponse): Int {
        // The loop has no early exit, so each later match overwrites an earlier one. Example: cart
        // ids [x, y, x] with response cart x give 2. A null response cart id matches cached carts
        // whose id is also null.
        var doesCartExist = -1
        carts.forEachIndexed { idx, cart ->
            doesCartExist = if (cart.id == data.cart?.id) idx else doesCartExist
        }
        return doesCartExist
    }

    /**
     * Accepts the update only when the response contains the edited item and its quantity equals
     * the requested one. Example: requesting 3 and getting back quantity 2 shows the warning and
     * leaves the cache untouched.
     */
    fun updateCartItem(
        state: LTKShoppingCartDataVM,
        coroutineScope: CoroutineScope,
        cartItemID: String,
        quantity: Int,
    ) {
        coroutineScope.launch {
            val result = repo.updateCartItems(
                id = cartItemID,
                quantity = quantity
            )

            try {
                val responseData = result.data
                Timber.d("updateCartItem response : $responseData")
                val addToCartsResponse =
                    GsonRs.gsonRs.fromJson(
                        responseData, AddToCartsResponse::class.java
                    )
                val cartItem = addToCartsResponse.cartItems.find { it.id == cartItemID }
                if (cartItem?.quantity == null || cartItem.quantity != quantity) {
                    state.showUpdateCartWarningToast.value = true
                } else {
                    // Set to false before the merge and to true after it, so the flag ends true
                    // after every successful update.
                    state.refreshCartItemQuantity.value = false
                    updateCartResponse(state, data = addToCartsResponse)
                    state.availableCarts.value = state.cartsResponse.value.carts
                    // The selected cart's id list is not changed here, so only quantities and
                    // fields of existing items change in this view.
                    state.availableCartItems.value = state.cartsResponse.value.cartItems.filter { item ->
                        item.id in state.selectedCart.value.cartItemIds
                    }
                    state.refreshCartItemQuantity.value = true
                }
                // Cleared on both branches here and again in the catch, so loading always ends
                // once the response is handled.
                state.isLoading.value = false
            } catch (e: Exception) {
                state.showUpdateCartWarningToast.value = true
                state.isLoading.value = false
                Timber.e(e.message)
            }
        }
    }

    /**
     * A null cartItemID makes this a no-op. Note that it sends only addToCartPostRequest.quantity
     * to the repo, not the rest of the request.
     */
    fun updateCarts(
        state: LTKShoppingCartDataVM,
        coroutineScope: CoroutineScope,
        addToCartPostRequest: AddToCartPostRequest,
        cartItemID: String?,
        productVariantsVM: ProductVariantsVM,
    ) {
        cartItemID?.let {
            coroutineScope.launch {
                val result = repo.updateCartItems(
                    id = cartItemID,
                    quantity = addToCartPostRequest.quantity
                )
                try {
                    val responseData = result.data
                    Timber.d("updateCarts response : $responseData")
                    // Parses only replies that start with an object brace. Anything else,
                    // including null, ends the coroutine without a toast, a cache change or
                    // navigation.
                    if (responseData != null && responseData.startsWith("{")) {
                        val addToCartsResponse =
                            GsonRs.gsonRs.fromJson(
                                responseData, AddToCartsResponse::class.java
                            )
                        val cartItem = addToCartsResponse.cartItems.find { it.id == cartItemID }
                        if (cartItem?.quantity == null || cartItem.quantity != addToCartPostRequest.quantity) {
                            productVariantsVM.showUpdateCartWarningToast.value = true
                        } else {
                            // Unlike updateCartItem, this path merges into the cache and navigates
                            // back without recomputing availableCarts or availableCartItems.
                            updateCartResponse(state, data = addToCartsResponse)
                            Backstack.onAppBack()
                        }
                    }
                } catch (e: ClassCastException) {
                    productVariantsVM.showUpdateCartWarningToast.value = true
                    Timber.e(e.message)
                }
            }
        }
    }

    /**
     * Updates the cache once the repo call returns. The response is only logged, so no success
     * check is made before local removal.
     */
    fun removeCartItems(
        state: LTKShoppingCartDataVM,
        coroutineScope: CoroutineScope,
        cartItemIDs: List<String>,
    ) {
        coroutineScope.launch {
            val result = repo.removeCartItems(ids = cartItemIDs)
            try {
                val response = result.data
                Timber.d("removeCartItems response : $response")
                // The selected cart's id list is pruned first so the availableCartItems filter
                // below excludes the removed ids.
                state.selectedCart.value.cartItemIds.removeAll(cartItemIDs)
                // Keeps each item that matches none of the removed ids. The apply block runs as a
                // side effect of each comparison and returns the Boolean unchanged, so the filter
                // result is unaffected. If a removed item is the currently selected variant while
                // the add button is hidden, the selection is cleared and the button is shown
                // again.
                state.cartsResponse.value.cartItems = ArrayList(state.cartsResponse.value.cartItems.filter {
                        item ->
                    cartItemIDs.none { cartItemID ->
                        item.id.eq(cartItemID).apply {
                            if (this && state.selectedRetailerProductVariantId.value.isNullOrEmpty().not() && item.retailerProductVariantId == state.selectedRetailerProductVariantId.value && !state.isAddToCartVisible.value) {
                                state.selectedRetailerProductVariantId.value = null
                                state.isAddToCartVisible.value = true
                            }
                        }
                    }
                })

                state.availableCartItems.value = state.cartsResponse.value.cartItems.filter { item ->
                    item.id in state.selectedCart.value.cartItemIds
                }

                state.badgeSize.value = state.cartsResponse.value.cartItems.size

                // Example: removing both of a cart's two items leaves availableCartItems empty, so
                // that cart is dropped from the cache and the screen navigates back.
                if (state.availableCartItems.value.isEmpty()) {
                    state.cartsResponse.value.carts = ArrayList(
                        state.cartsResponse.value.carts.filterNot {
                                cart ->
                            cart.id.eq(state.selectedCart.value.id)
                        }
                    )
                    state.availableCarts.value = state.cartsResponse.value.carts
                    Backstack.onAppBack()
                }
            } catch (e: ClassCastException) {
                Timber.e(e.message)
            }
        }
    }

    /**
     * Walks availableCartItems, the selected cart's items, rather than the full cache. An id that
     * is not in that list is therefore removed on the server only.
     */
    fun removeCartItem(
        state: LTKShoppingCartDataVM,
        coroutineScope: CoroutineScope,
        cartItemID: String?,
    ) {
        cartItemID?.let { itemID ->
            coroutineScope.launch {
                val result = repo.removeCartItems(ids = listOf(itemID))
                try {
                    val response = result.data
                    Timber.d("removeCartItem response : $response")
                    val newCartItems = ArrayList<CartItems>()
                    // Builds a new list without the removed item instead of changing
                    // availableCartItems in place, and resets the selected variant under the same
                    // condition as removeCartItems.
                    state.availableCartItems.value.forEach { cartItem ->
                        if (cartItem.id == itemID) {
                            state.cartsResponse.value.cartItems.remove(cartItem)
                            state.selectedCart.value.cartItemIds.remove(itemID)
                            if (state.selectedRetailerProductVariantId.value.isNullOrEmpty().not() && cartItem.retailerProductVariantId == state.selectedRetailerProductVariantId.value && !state.isAddToCartVisible.value) {
                                state.selectedRetailerProductVariantId.value = null
                                state.isAddToCartVisible.value = true
                            }
                        } else {
                            newCartItems.add(cartItem)
                        }
                    }
                    state.availableCartItems.value = newCartItems

                    state.badgeSize.value = state.cartsResponse.value.cartItems.size
                    if (state.availableCartItems.value.isEmpty()) {
                        // Drops the selected cart entry from the cached carts once it has no items
                        // left, then publishes the list and navigates back.
                        state.cartsResponse.value.carts.remove(state.selectedCart.value)
                        state.availableCarts.value = state.cartsResponse.value.carts
                        Backstack.onAppBack()
                    }
                } catch (e: ClassCastException) {
                    Timber.e(e.message)
                }
            }
        }
    }

    /**
     * Removes one item from the full cached list but leaves selectedCart's ids and
     * availableCartItems alone. After handling the response it always navigates back, whatever was
     * removed.
     */
    fun removeFromCarts(state: LTKShoppingCartDataVM, coroutineScope: CoroutineScope, cartItemID: String?) {
        cartItemID?.let {
            coroutineScope.launch {
                val result = repo.removeCartItems(ids = listOf(it))
                try {
                    val response = result.data
                    Timber.d("removeFromCarts response : $response")

                    // The filter uses cartItemID, the method parameter, which is non-null inside
                    // this let block.
                    state.cartsResponse.value.cartItems = ArrayList(
                        state.cartsResponse.value.cartItems.filterNot {
                                item ->
                            item.id.eq(cartItemID).apply {
                                if (this && state.selectedRetailerProductVariantId.value.isNullOrEmpty().not() && item.retailerProductVariantId == state.selectedRetailerProductVariantId.value && !state.isAddToCartVisible.value) {
                                    state.selectedRetailerProductVariantId.value = null
                                    state.isAddToCartVisible.value = true
                                }
                            }
                        }
                    )
                    state.badgeSize.value = state.cartsResponse.value.cartItems.size
                    Backstack.onAppBack()
                } catch (e: ClassCastException) {
                    Timber.e(e.message)
                }
            }
        }
    }

    /**
     * A null cart id is sent as an empty string. Locally, the cart is removed from carts first,
     * and then every cached item listed in that cart's cartItemIds is removed.
     */
    fun removeCart(state: LTKShoppingCartDataVM, coroutineScope: CoroutineScope, cart: Cart) {
        coroutineScope.launch {
            val result = repo.removeCarts(ids = listOf(cart.id ?: ""))
            try {
                val response = result.data
                Timber.d(
                    "removeCarts response : $response , carts size before: ${state.cartsResponse.value.carts.size}"
                )
                state.cartsResponse.value.carts = ArrayList(
                    state.cartsResponse.value.carts.filterNot {
                            item ->
                        item.id.eq(cart.id)
                    }
                )
                state.availableCarts.value = state.cartsResponse.value.carts
                Timber.d(
                    "removeCarts response : $response , carts size after: ${state.cartsResponse.value.carts.size}"
                )
                // Uses the passed cart's cartItemIds, not the cache's copy of that cart, to decide
                // which items go. The same selected-variant reset as in removeCartItems runs for
                // each removed item.
                state.cartsResponse.value.cartItems = ArrayList(
                    state.cartsResponse.value.cartItems.filter {
                            item ->
                        cart.cartItemIds.none {
                            item.id.eq(it).apply {
                                if (this && state.selectedRetailerProductVariantId.value.isNullOrEmpty().not() && item.retailerProductVariantId == state.selectedRetailerProductVariantId.value && !state.isAddToCartVisible.value) {
                                    state.selectedRetailerProductVariantId.value = null
                                    state.isAddToCartVisible.value = true
                                }
                            }
                        }
                    }
                )
                state.badgeSize.value = state.cartsResponse.value.cartItems.size

                // Posted after the cache, availableCarts and badge are updated, so subscribers
                // that read state see the post-deletion data.
                MainBus.sBus.post(CartDeletionEvent())

                // Retailers are never pruned on delete, so the deleted cart's retailer can still
                // be found here for the analytics name.
                val retailer =
                    state.cartsResponse.value.retailers.find {
                        it.id == cart.retailerId
                    }
                EventTrackingManager.cartDeleted(
                    eventName = "/cart-deleted",
                    retailer?.displayName ?: ""
                )
            } catch (e: ClassCastException) {
                Timber.e(e.message)
            }
        }
    }

    /**
     * The hashtag is resolved first, then the app navigates back, and only then is the selection
     * event posted on the bus.
     */
    fun handleStartShoppingClick(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            val hashtag = CaptionHelper.getHashtagByName("ltkbuynow")
            Backstack.onAppBack()
            MainBus.sBus.post(
                HashtagSelectedEvent(hashtag)
            )
        }
    }

    fun checkOutCartResponse(coroutineScope: CoroutineScope, cartId: String, state: LTKShoppingCartDataVM) {
        coroutineScope.launch {
            // Sums quantities for analytics and counts a null quantity as 1. Example: quantities
            // 2, null and 1 give 4.
            var totalQuantity = 0

            state.availableCartItems.value.forEach { cartItem ->
                totalQuantity += cartItem.quantity ?: 1
            }

            val retailer = state.cartsResponse.value.retailers.find {
                it.id == state.selectedCart.value.retailerId
            }

            val prodDetails = state.cartsResponse.value.productDetails.find {
                // Precondition: availableCartItems must not be empty, because index 0 is read here
                // outside any try block.
                it.id == state.availableCartItems.value[0].productDetailsId
            }

            // Logged before the checkout request, so checkout-start is recorded even when the
            // checkout then fails.
            EventTrackingManager.cartLoadedCheckoutStart(
                eventName = "/page/cart-loaded/checkout-start",
                retailer?.displayName ?: "",
                totalQuantity,
                state.selectedCart.value.cartItemIds.size,
                state.selectedCart.value.cartSubtotal ?: "0.0",
                prodDetails?.hasVariants ?: false
            )

            val result = repo.checkoutCart(cartId = cartId)
            try {
                val response = result.data
                Timber.d("checkOutCartResponse response for cartID: $cartId and response: $response")
                val cartCheckoutResponse: CheckoutCartResponse? =
                    GsonRs.gsonRs.fromJson(
                        response, CheckoutCartResponse::class.java
                    )

                // Reset whatever the outcome, once a response has been parsed.
                state.checkoutClicked.value = false
                var checkoutType: String? = null
                val retailerProduct =
                    state.cartsResponse.value.retailers.find {
                        it.id == state.selectedCart.value.retailerId
                    }
                // Requires a non-empty checkout URL that begins with "http", which also admits
                // https. Any other reply shows the checkout warning toast.
                if ((
                    cartCheckoutResponse?.checkout?.checkoutUrl?.length
                        ?: 0
                    ) > 0 && cartCheckoutResponse?.checkout?.checkoutUrl?.startsWith(
                        "http"
                    ) == true
                ) {
                    // checkoutType stays null on the warning branch, so the order-created event
                    // below carries a null checkout-type there.
                    checkoutType = "cart"
                    MainBus.sBus.post(
                        ShopifyCheckoutEvent(
                            cartCheckoutResponse.checkout?.checkoutUrl ?: "",
                            retailerProduct?.displayName ?: ""
                        )
                    )
                } else {
                    state.showCheckoutWarningToast.value = true
                }

                state.isLoading.value = false
                // The order-created event is logged on the success path, on the warning path and
                // in the catch block alike.
                val eventData = JSONObject()
                try {
                    eventData.put(
                        "checkout-type",
                        checkoutType
                    )
                } catch (e: JSONException) {
                    Timber.e(e, e.cause.toString())
                }

                Eventing.logEvent("/rstyle/order-created", eventData)
            } catch (e: ClassCastException) {
                Timber.e(e.message)
                state.isLoading.value = false
                state.showCheckoutWarningToast.value = true
                val eventData = JSONObject()
                try {
                    eventData.put(
                        "checkout-type",
                        null
                    )
                } catch (e: JSONException) {
                    Timber.e(e, e.cause.toString())
                }

                Eventing.logEvent("/rstyle/order-created", eventData)
            }
        }
    }
}
