package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import memorycache.MemoryCache
import memorycache.MemoryCacheType
import models.GiftGuide
import models.Likes
import models.LtkProfileRecommendations
import models.Ltks
import models.Profile
import models.presentationservice.PresentationServicePage
import org.koin.core.component.KoinComponent

/**
 * Each fetch wraps its result in a ResponseDataObject rather than throwing on a bad payload. Only
 * fetchFile passes its errors through unchanged.
 */
class Repo : KoinComponent {

    /**
     * This is invoked on decode failures in the fetch methods. While it is null, those failures
     * pass silently.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

    suspend fun fetchGiftGuideByProfileId(
        rsAccountId: String,
        useCacheFeatureFlag: Boolean,
        limit: String = "",
        next: String = "",
        isSkinny: Boolean = false,
        memoryCacheType: MemoryCacheType = MemoryCacheType.INFLUENCER,
        forceRefresh: Boolean = false,
        profileId: String = "",
        followsInBackground: Boolean = false,
    ): ResponseDataObject<List<GiftGuide>> {
        var giftGuides: List<GiftGuide>? = emptyList()
        val source = ResponseDataSource.api

        val memoryCacheProfileRecord: Profile? =
            MemoryCache.generalMemoryCache.fetchProfile(
                rsAccountId,
                profileId,
                isSkinny,
            )

        // A cached profile wins unless forceRefresh is set. Gift guides then come straight from
        // memory, even when the cached list is null or empty.
        if (memoryCacheProfileRecord != null && !forceRefresh) {

            giftGuides = memoryCacheProfileRecord.giftGuides
        } else {

            var profile: Profile? = Profile().fetchProfile(
                rsAccountId = rsAccountId,
                accountId = profileId,
                memoryCacheType = memoryCacheType,
                isSkinny = isSkinny,
                followsInBackground = followsInBackground,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )

            if (profile != null) {
                giftGuides = profile.giftGuides
            }
        }

        // The status is always Ok/200 and the source is always api, even when the list came from
        // the memory cache or no profile was found. Then giftGuides is null, or empty if the
        // cached profile had none.
        return ResponseDataObject(ResponseCode.Ok, source, giftGuides, 200)
    }
    suspend fun fetchLikes(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<Likes> {

        var likes: Likes? = null
        try {
            // The useCacheFeatureFlag parameter is not passed on. Only limit reaches the request,
            // 20 by default.
            val str = getApi().ltk.fetchLikes(limit)
            likes = format.decodeFromString<Likes>(str)
        } catch (e: SerializationException) {
            // A parse failure is reported only to onSerializationError, which is never assigned in
            // this class, so it is dropped. The caller still gets Ok/200 with null likes.
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, likes, 200)

    }

    suspend fun fetchFile(
        localizationFile: String,
        charset: String = "",
    ): String {

        return getApi().amazonS3.fetchFile(localizationFile, charset)

    }

    suspend fun fetchLtkProfileRecommendations(useCacheFeatureFlag: Boolean): ResponseDataObject<LtkProfileRecommendations> {

        var ltkProfileRecommendations: LtkProfileRecommendations? = null
        try {
            val str = getApi().ltk.fetchLtkProfileRecommendations(useCacheFeatureFlag)
            ltkProfileRecommendations = format.decodeFromString<LtkProfileRecommendations>(str)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            ltkProfileRecommendations,
            200
        )

    }

    suspend fun fetchLtksById(ltkIds: List<String>, useCacheFeatureFlag: Boolean): ResponseDataObject<Ltks> {

        var ltks: Ltks? = null
        // An empty id list makes no request and returns Ok with null data.
        if (ltkIds.isEmpty().not()) {
            try {
                val str = getApi().ltk.fetchLtksById(ltkIds, useCacheFeatureFlag)
                ltks = format.decodeFromString<Ltks>(str)
            } catch (e: SerializationException) {
                onSerializationError?.invoke(e)
            }
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, ltks, 200)

    }

    @Throws
    suspend fun fetchPresentationServicePage(
        page: String,
        version: String,
        featureFlagsString: String,
        locale: String = "",
        platform: String = PRESENTATION_SERVICE_PLATFORM,
        date: String = "",
        includeDebug: Boolean = false,
        includePrestage: Boolean = false,
        useCacheFeatureFlag: Boolean,
    ): ResponseDataObject<PresentationServicePage?> {

        var presentationServicePage: PresentationServicePage? = null
        try {
            val str = getApi().presentationService.fetchPresentationServicePage(
                page = page,
                version = version,
                featureFlagsString = featureFlagsString,
                platform = platform,
                cluster = locale,
                date = date,
                includeDebug = includeDebug,
                includePrestage = includePrestage,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )
            // Any exception here, including a failed fetch or parse, is swallowed and the page
            // comes back null. The status is still Ok/200, so callers must null-check the data
            // rather than rely on the code.
            presentationServicePage = PresentationServicePage().apply { fromJsonString(str) }
        } catch (ignored: Exception) {
        }

        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            presentationServicePage,
            200
        )
    }

}
