package common

import api.cart.AddToCartPostRequest
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.SerializationException
import models.MatchMakingSideLoad
import org.koin.core.component.KoinComponent

/**
 * Every method reports Ok and 200 to its caller regardless of outcome.
 */
@Suppress("TooManyFunctions", "UnusedPrivateProperty")
class Repo : KoinComponent {
    /**
     * Nothing in this class assigns the handler, so while it stays null, serialization errors are
     * swallowed silently.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

    suspend fun fetchMatchMakingProfileSideLoad(limit: Int): ResponseDataObject<MatchMakingSideLoad> {
        val responseObject = try {
            val loadQueue = wasLatestFollowRequestedFromMatchmaking()
            // The flag sent is the inverse of the matchmaking check: true when the latest follow
            // request did not come from matchmaking.
            val hasLikedAccountIds = !loadQueue
            // Only SerializationException is caught; any other exception from the call or decode
            // propagates to the caller, in this and every method below.
            format.decodeFromString(
                MatchMakingSideLoad.serializer(),
                getApi().matchMaking.fetchMatchMakingProfiles(limit, hasLikedAccountIds),
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            null
        }
        // The code and status are always Ok and 200, even when decoding failed; callers can only
        // detect that case by a null responseObject.
        return ResponseDataObject(
            ResponseCode.Ok, ResponseDataSource.api, responseObject, 200,
        )
    }

    suspend fun updateCartItems(
        id: String,
        quantity: Int,
    ): ResponseDataObject<String> {
        val responseObject = try {
            // The same four field names are sent by updateCartItems, addToCarts and fetchCarts;
            // keep the lists in step when changing one.
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            getApi().cart.updateCartItem(id, quantity, whitelistedFields)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun removeCarts(ids: List<String>): ResponseDataObject<String> {
        val responseObject = try {
            // A null response from removeCarts yields an empty string, the same value a
            // serialization failure produces.
            getApi().cart.removeCarts(ids)?.bodyAsText() ?: ""
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun removeCartItems(ids: List<String>): ResponseDataObject<String> {
        val responseObject = try {
            getApi().cart.removeCartItems(ids)?.bodyAsText() ?: ""
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun addToCarts(addToCartPostRequest: AddToCartPostRequest): ResponseDataObject<String> {
        val responseObject = try {
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            getApi().cart.postAddToCarts(addToCartPostRequest, whitelistedFields)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun checkoutCart(cartId: String): ResponseDataObject<String> {
        val responseObject = try {
            getApi().cart.postCheckout(cartId)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun fetchCarts(useCacheFeatureFlag: Boolean): ResponseDataObject<String> {
        val responseObject = try {
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            getApi().cart.fetchCarts(whitelistedFields, useCacheFeatureFlag)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }
}
