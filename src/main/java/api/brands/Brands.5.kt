package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.request.BrandsRequest
import models.brands.request.FollowConsumersRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Thin wrapper over brandsApi: each call returns its raw String payload and turns a
 * SerializationException into a logged null with a 200/Ok response, so callers cannot tell a parse
 * failure from an empty body except by null data.
 */
internal class Brands: KoinComponent {

    /**
     * Resolved from Koin on every call rather than cached, so each request uses whatever Api
     * binding the container currently holds.
     */
    fun getApi(): Api = get()
    fun getRepo(): Repo = get()

    /**
     * cachePolicy is accepted but never passed on, so it has no effect on this request.
     */
    suspend fun consumersYouMayLike(
        count: String,
        cachePolicy: CachePolicy? = null
    ): ResponseDataObject<String> {
        // Only SerializationException is caught; any other exception from the network call
        // propagates out of this suspend function to the caller.
        val brands = try {
            getApi().brandsApi.consumersYouMayLike(count)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch consumers you may like: ${error.message}",
            )
            null
        }
        // Always reports Ok and 200 even when data is null after a caught serialization error, so
        // null data is the only failure signal here.
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brands,
            statusCode = 200 //since there is no api error
        )
    }

    @Deprecated(
        "Use fetchConsumerFollowingV1 instead.",
        ReplaceWith("this.fetchConsumerFollowingV1(consumerUserId)"),
        level = DeprecationLevel.ERROR
    )
    /**
     * Kept so existing call sites fail to compile with a pointer to the v1 call;
     * useCacheFeatureFlag is ignored and only beforeId and limit reach the API.
     */
    suspend fun fetchConsumerFollowing(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        val brandFollowing = try {
            getApi().brandsApi.fetchConsumerFollowing(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch consumer following: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollowing,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Unlike the fetch calls, this forwards useCacheFeatureFlag to the API.
     */
    suspend fun followConsumers(
        followConsumersRequest: FollowConsumersRequest,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        val brandFollow = try {
            getApi().brandsApi.followConsumers(followConsumersRequest, useCacheFeatureFlag)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to follow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollow,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * useCacheFeatureFlag is accepted but not forwarded; beforeId and limit pass through as given,
     * null included.
     */
    suspend fun fetchConsumerIsFollowing(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        val brandFollowing = try {
            getApi().brandsApi.fetchConsumerIsFollowing(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            // The log text reads as an unfollow failure although this call fetches follow status,
            // so search logs by this message rather than by the method name.
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to unfollow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollowing,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * useCacheFeatureFlag is accepted but not forwarded; beforeId and limit pass through as given,
     * null included.
     */
    suspend fun fetchConsumerFollowers(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        val brandFollowers = try {
            getApi().brandsApi.fetchConsumerFollowers(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch consumer followers: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollowers,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches who a consumer follows through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchConsumerFollowingV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = 50
    ): ResponseDataObject<String> {
        // limit defaults to 50 here, while the followers and likes v1 calls default to 20.
        val brandFollowingV1 = try {
            getApi().brandsApi.fetchConsumerFollowingV1(consumerUserId, next, limit)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 consumer following: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollowingV1,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches a consumer's followers through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchConsumerFollowersV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = 20
    ): ResponseDataObject<String> {
        // next is null for the first page; pass back the cursor from the previous response to
        // continue.
        val brandFollowersV1 = try {
            getApi().brandsApi.fetchConsumerFollowersV1(consumerUserId, next, limit)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 consumer followers: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollowersV1,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches a sample of the likes on a post through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchPostLikesSampleV1(
        postId: String,
        next: String? = null,
        limit: Int = 20
    ): ResponseDataObject<String> {
        val brandPostLikesSampleV1 = try {
            getApi().brandsApi.fetchPostLikesSampleV1(postId, next, limit)
        } catch (error: SerializationException) {
            getRepo().onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 post likes sample: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandPostLikesSampleV1,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * useCacheFeatureFlag defaults to true here, unlike followConsumers where it must be given.
     */
    suspend fun followBrands(
        brandsRequest: BrandsRequest,
        useCacheFeatureFlag: Boolean = true,
    ): ResponseDataObject<String> {
        val brandFollow = try {
            getApi().brandsApi.followBrands(brandsRequest, useCacheFeatureFlag)
        } catch (error: SerializationException) {
            // Logs under the "Brands: " tag rather than "Brand Users: ", so these failures show up
            // separately from the consumer calls.
            getRepo().onConsoleLog(
                "Brands: ",
                "Unable to follow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            source =  ResponseDataSource.api,
            data = brandFollow,
            statusCode = 200 //since there is no api error
        )
    }

}
