/*
 * Serves cart routes through LocalApi's method-and-path map and loads the carts into
 * NavStateCache's shared cart state on a main-thread scope. It then adds one variant the server
 * accepts and one it refuses, waiting with awaitTrue for each visible result. The POST route
 * decides by looking for the quoted variant id in the request body. v2 returns the merged cart,
 * and any other variant gets a 422 error.
 */
package com.cyrorio.liketoknowit.compose.cart

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.cart.AddToCartPostRequest
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsVM
import com.cyrorio.liketoknowit.productcard.model.ProductVariantsViewModel
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Shopping cart, in the app as RsApplication starts it: the cart screen's state loads the
 * user's carts, and adding a variant merges the returned cart item into them; a refused add shows
 * the add-to-cart warning and leaves the carts as they were.
 */
@RunWith(RobolectricTestRunner::class)
class CartViewModelTest {

    /**
     * Keys are the method plus the path, and each handler builds its reply from the recorded
     * request.
     */
    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/shop/v1/carts/" to {
            json(
                """{"carts":[{"id":"c1","retailer_id":"r1","cart_item_ids":["i1"]}],""" +
                    """"cart_items":[{"id":"i1","retailer_product_variant_id":"v1","quantity":1}],""" +
                    """"retailers":[{"id":"r1","display_name":"Shop One"}]}"""
            )
        },
        "POST /api/shop/v1/cart_items/" to { request ->
            if ("\"v2\"" in request.body.readUtf8()) {
                json(
                    """{"cart":{"id":"c1","retailer_id":"r1","cart_item_ids":["i1","i2"]},""" +
                        """"cart_items":[{"id":"i2","retailer_product_variant_id":"v2","quantity":1}],""" +
                        """"retailers":[{"id":"r1","display_name":"Shop One"}]}"""
                )
            } else {
                json("""{"error":"variant out of stock"}""").setResponseCode(422)
            }
        },
    )
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for the later calls.
     * tearDown cancels the scope so no job outlives the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun setUp() {
        LocalApi.serve(routes)
    }

    @After
    fun tearDown() {
        scope.cancel()
        stopKoin()
    }

    @Test
    fun loadsCartsAndMergesAnAddedItem() {
        val state = NavStateCache.cartDataState
        state.fetchData(scope)
        // A badge of 1 counts the single item i1 in the loaded cart.
        awaitTrue("carts loaded") { state.badgeSize.value == 1 }
        assertEquals(listOf("c1"), state.availableCarts.value.map { it.id })

        val variants = ProductVariantsVM(ProductVariantsViewModel(ApplicationProvider.getApplicationContext<Application>()), "p2")
        state.addToCarts(scope, AddToCartPostRequest(retailerId = "r1", retailerProductVariantId = "v2"), variants)
        awaitTrue("item added") { state.showAddToCartToast.value }
        // The returned cart lists i1 and i2, so after the merge the badge counts 2.
        assertEquals(2, state.badgeSize.value)
        assertEquals("c1", state.selectedCart.value.id)
        assertEquals(listOf("i1", "i2"), state.availableCartItems.value.map { it.id })

        state.addToCarts(scope, AddToCartPostRequest(retailerId = "r1", retailerProductVariantId = "v9"), variants)
        awaitTrue("refused add warned") { variants.showAddToCartWarningToast.value }
        // The refused add leaves the badge at 2, and the request count shows that both POSTs
        // reached the server.
        assertEquals(2, state.badgeSize.value)
        assertTrue(LocalApi.requestsTo("/api/shop/v1/cart_items/").size == 2)
    }
}
