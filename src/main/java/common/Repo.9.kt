package common

import cache.CacheData
import common.models.Login
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.SerializationException
import models.RestUser
import models.Wish
import models.Wishes
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {
    /**
     * Never assigned in this class, so decode errors are reported nowhere unless something else
     * sets it; the invoke is skipped while it stays null.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

    // ----------------------------------------------
    // Remote
    // ----------------------------------------------
    suspend fun fetchManifest(manifestUrl: String): HttpResponse {
        return getApi().amazonS3.fetchManifest(manifestUrl)
    }

    /**
     * On a SerializationException the call still reports Ok with null data, so callers must treat
     * null data as a decode failure. Other exceptions from the API call propagate.
     */
    suspend fun fetchUser(useCacheFeatureFlag: Boolean): ResponseDataObject<RestUser> {
        var result: RestUser? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                RestUser.serializer(),
                getApi().account.fetchUser(useCacheFeatureFlag)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result
        )
    }

    /**
     * limit defaults to 20 and is passed through unchanged; a decode failure yields null data
     * rather than an empty list.
     */
    suspend fun fetchWishes(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<List<Wish>> {
        var result: Wishes? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Wishes.serializer(),
                getApi().wishList.fetchWishes(useCacheFeatureFlag, limit)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result?.wishes
        )
    }


    /**
     * The false argument is passed as the cache flag, unlike fetchWishes which takes it from the
     * caller.
     */
    suspend fun fetchWishesById(productIds: List<String>): ResponseDataObject<List<Wish>> {
        var result: Wishes? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Wishes.serializer(),
                getApi().wishList.fetchWishesById(productIds, false)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result?.wishes
        )
    }

    /**
     * A malformed login response gives Ok with null data, so success must be judged by data, not
     * responseCode.
     */
    suspend fun login(username: String, password: String): ResponseDataObject<Login> {
        var result: Login? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Login.serializer(),
                getApi().account.login(
                    username,
                    password
                )
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result
        )
    }

    /**
     * The result is Ok with code 200 regardless of the server response; only a thrown exception
     * signals failure. The empty lambda is a placeholder payload.
     */
    suspend fun removeFollow(profileIds: List<String>): ResponseDataObject<() -> Unit> {
        getApi().ltk.removeFollow(profileIds)
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

    suspend fun removeLike(likeId: String): ResponseDataObject<() -> Unit> {
        getApi().ltk.removeLike(likeId)
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

    /**
     * Only the first cached wish matching the product id is removed; any others stay on the
     * server. An empty or missing cache entry makes no API call at all, yet Ok is still returned.
     */
    suspend fun removeWish(ltkProductId: String): ResponseDataObject<() -> Unit> {
        val wishes: List<Wish> = CacheData.wishes.getWishByLtkProductId(ltkProductId) ?: mutableListOf()
        if (wishes.isNotEmpty()) {
            // We are deleting the first one found.
            val response = getApi().ltk.removeWish(wishes.first().id)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

}
