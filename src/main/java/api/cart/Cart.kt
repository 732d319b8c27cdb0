/*
 * Wraps the cart REST endpoints as suspend calls on an injected Api. Each call builds its URL from
 * a build-config base plus a hand-built query string. Fetches and writes return the response body
 * as a String, and deletes return the HttpResponse. Both fetches take a caller-supplied cache
 * flag, and most calls tag the request with a "cart" persistent-cache context. The lazily injected
 * Api is the only shared state.
 */
package api.cart

import common.api.Api
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Parameters
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Cart : KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so an Api definition must be registered before
     * any method here runs.
     */
    private val api: Api by inject()

    /**
     * GET /v1/carts/{id}
     *
     * Fetch the specified cart.
     *
     */
    suspend fun fetchCart(cartId: String, includes: List<String>, useCacheFeatureFlag: Boolean): String {
        // Includes become repeated array parameters: ["items","totals"] with id 42 gives
        // "carts/42?includes[]=items&includes[]=totals". An empty list still appends "includes[]="
        // with no value, and joinToString inserts values exactly as given.
        val endpoint = api.buildConfig.API_URL_V1 + "carts/$cartId?includes[]=${includes.joinToString("&includes[]=")}"

        return api.get(
            endpoint,
            includeToken = false,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("cart"),
        )
    }

    /**
     * GET /v1/carts
     *
     * Fetch all carts.
     *
     */
    suspend fun fetchCarts(includes: List<String>, useCacheFeatureFlag: Boolean): String {
        return api.get(
            api.buildConfig.API_URL_V1 + "carts/" + "?includes[]=${includes.joinToString("&includes[]=")}",
            includeToken = false,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("cart"),
        )
    }

    /**
     * Sends toJsonString output as the body and fixes useCacheFeatureFlag to false, whatever the
     * caller wants.
     */
    suspend fun postAddToCarts(addToCartPostRequest: AddToCartPostRequest, includes: List<String>): String {
        return api.postJsonBody(
            api.buildConfig.API_URL_V1 + "cart_items/" + "?includes[]=${includes.joinToString("&includes[]=")}",
            jsonBody = addToCartPostRequest.toJsonString(),
            includeToken = false,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("cart"),
        )
    }

    /**
     * POST /carts/{cart_id}/checkout
     *
     * Checkout the specified cart.
     *
     */
    suspend fun postCheckout(cartId: String): String {
        // Built on API_URL rather than API_URL_V1 and sends an empty form; unlike the other calls
        // it passes true positionally where they name includeToken = false.
        return api.postForm(
            api.buildConfig.API_URL + "carts/" + cartId + "/checkout",
            Parameters.build { },
            true,
            false,
            PersistentCacheApplicationContext("cart"),
        )
    }

    /**
     * DELETE /v1/cart_items/
     *
     * Delete a single or multiple cart items for the unauthenticated user.
     *
     */
    suspend fun removeCartItems(ids: List<String>): HttpResponse? {
        // Brackets are percent-encoded here but literal in removeCarts; ids ["a","b"] give
        // "cart_items/?ids%5B%5D=a&ids%5B%5D=b".
        return api.delete(api.buildConfig.API_URL_V1 + "cart_items/" + "?ids%5B%5D=${ids.joinToString("&ids%5B%5D=")}", Parameters.build { }, includeToken = false)
    }

    /**
     * DELETE /v1/carts/
     *
     * Empties the cart for the unauthenticated user.
     *
     */
    suspend fun removeCarts(ids: List<String>): HttpResponse? {
        return api.delete(api.buildConfig.API_URL_V1 + "carts/" + "?ids[]=${ids.joinToString("&ids[]=")}", Parameters.build { }, includeToken = false)
    }

    /**
     * PATCH /v1/cart_items/{id}
     *
     * Update the cart item for the unauthenticated user.
     *
     */
    suspend fun updateCartItem(id: String, quantity: Int, includes: List<String>): String {
        // The body comes from string interpolation, so quantity 3 yields {"quantity": 3} as a bare
        // JSON number.
        return api.patch(api.buildConfig.API_URL_V1 + "cart_items/" + "$id?includes[]=${includes.joinToString("&includes[]=")}", "{\"quantity\": $quantity}", includeToken = false)
    }
}
