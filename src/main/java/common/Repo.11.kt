package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.http.decodeURLQueryComponent
import kotlinx.serialization.SerializationException
import models.RecommendationInteraction
import models.RecommendationInteractionResponse
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {
    /**
     * The default logger drops all messages until one is assigned.
     */
    private var onConsoleLog: (String, String) -> Unit = { _, _ -> }
    /**
     * While this is null, serialization errors are swallowed without any notice.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

    suspend fun postDeeplinkEvent(data: models.Deeplink): ResponseDataObject<models.DeeplinkResponse> {
        var response: models.DeeplinkResponse? = null
        try {
            // apply changes the caller's Deeplink in place, so the decoded and stripped URL stays
            // on the passed object after the call. Decoding runs before stripping, so an encoded
            // line break such as %0A becomes a real newline first and is then removed.
            response = getFormat().decodeFromString<models.DeeplinkResponse>(
                models.DeeplinkResponse.serializer(),
                getApi().deeplink.postDeepLinkData(data.apply {
                    // Decode the URL and strip both escaped and real line breaks
                    this.deeplinkUrl =
                        this.deeplinkUrl.decodeURLQueryComponent(charset = Charsets.UTF_8)
                            .replace("\\\\n|\\n".toRegex(), "")
                })
            )
        } catch (e: SerializationException) {
            // This catch must stay before the general Exception catch. Otherwise serialization
            // failures would only be logged and never reach onSerializationError.
            onSerializationError?.invoke(e)
        } catch (e: Exception) {
            onConsoleLog.invoke(
                "postDeeplinkEvent",
                "exception: $e"
            )
        }

        // The result always reports Ok and status 200. A failed request shows up only as a null
        // value.
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }

    suspend fun fetchV3Wishes(
        next: String?,
        sortBy: String?,
        useCacheFeatureFlag: Boolean,
        isUpdateAtSort: Boolean = false,
        limit: Int = 20,
        sortByOrder: String?,
        userId: String? = null
    ): ResponseDataObject<String> {
        var response = ""

        // Only SerializationException is caught here. Any other exception from the API call
        // reaches the caller, unlike in postDeeplinkEvent.
        try {
            // The userId argument is passed on as useCacheFeatureFlagFroyo.
            response = getApi().wishList.fetchV3Wishes(
                next = next,
                limit = limit,
                isUpdateAtSort = isUpdateAtSort,
                sortBy = sortBy,
                sortByOrder = sortByOrder,
                useCacheFeatureFlag = useCacheFeatureFlag,
                useCacheFeatureFlagFroyo = userId
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        // On a serialization failure, the value is the empty string and the status is still Ok.
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }

    suspend fun fetchWishCounts(
        consumerID: String,
        date: String,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""

        try {
            response = getApi().wishList.fetchWishCounts(
                date = date,
                consumerID = consumerID,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }

    suspend fun fetchDealCarousel(
        type: String,
        next: String?,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""
        try {
            // A null next is sent as an empty string rather than being omitted.
            response = getApi().deal.fetchDealCarousel(
                type = type,
                next = next ?: "",
                limit = type.takeIf { it == "profile" }?.let { 6 } ?: 4,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }

    suspend fun fetchDealProducts(
        retailerIds: Array<String>?,
        next: String?,
        isFromCreators: Boolean,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""
        try {
            // A null next is sent as an empty string, while a null retailerIds is passed on
            // unchanged.
            response = getApi().deal.fetchDealProducts(
                retailerIds = retailerIds,
                next = next ?: "",
                isFromCreator = isFromCreators,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }

    suspend fun postMatchmakingPassEvent(
        data: RecommendationInteraction
    ): ResponseDataObject<RecommendationInteractionResponse> {
        var response: RecommendationInteractionResponse? = null
        try {
            // The raw response is decoded here. A decode failure and a transport-level
            // SerializationException both leave the value null.
            response = getFormat().decodeFromString(
                RecommendationInteractionResponse.serializer(),
                getApi().matchMaking.postMatchmakingPassEvent(data)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            value = response,
            statusCode = 200
        )
    }
}
