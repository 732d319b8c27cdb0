/*
 * Supplies onboarding interest recommendations wrapped in ResponseDataObject. When the bandit flag
 * is not true, it returns a fixed list of fifteen interests and makes no network call. Otherwise
 * it fetches a raw string through getApi().getInterests(), decodes it into a list of Interest with
 * getFormat(), and wraps the result as Ok from the api with status 200. Any failure becomes a 500
 * result and goes to one of two optional callbacks, each called only when it is non-null.
 */
package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import models.interests.RecommendInterestsResponse
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {
    /**
     * Receives the tag "Repo" and the exception for failures other than decoding; when it is null,
     * the failure leaves no trace beyond the 500 result.
     */
    private var onConsoleError : ((logTag: String, e: Throwable) -> Unit)? = null
    /**
     * Receives SerializationException failures, which come from decoding the response; when it is
     * null, they are dropped silently.
     */
    private var onSerializationError : ((e: SerializationException) -> Unit)? = null

    suspend fun fetchOnboardingRecommendedInterests(
        exploreFeaturedInterestsUuid: String,
        pageKey: String,
        experienceType: String,
        authToken: String? = null,
        isBanditEnabled: Boolean? = true
    ): ResponseDataObject<RecommendInterestsResponse> {
        // Because the test is != true, both false and an explicit null take the fixed branch; for
        // example, passing null returns the fixed list.
        if (isBanditEnabled != true) {
            // This result is labelled as cache data with status 200, although nothing is read. The
            // uuid, page key, experience type and token are all ignored on this path.
            return ResponseDataObject(
                data = RecommendInterestsResponse(
                    interests= listOf(
                        Interest(id="310485e3-e5d5-4ac4-af78-b1d8dfdfef23", title= "News"),
                        Interest(id= "986e07fd-40bc-4193-85e4-3f595783da7b", title= "Fashion"),
                        Interest(id= "7891de10-1e9f-4a07-9988-ac9fc14aeb35", title= "Design"),
                        Interest(id="162856f7-45ba-4c18-95e4-06a27c1c7e63", title= "Weddings"),
                        Interest(id="72388a96-6a15-42b6-8b94-8e84081508d7", title= "Travel"),
                        Interest(id="f438e835-653a-4bda-a6ff-2a5be7bd68e0", title= "Food & Cooking"),
                        Interest(id="060ade48-2389-4285-bd48-164aba450a17", title= "Beauty"),
                        Interest(id="557c3f28-eb89-4271-a45a-c157a7f6b521", title= "Health & Fitness"),
                        Interest(id="48d1d3f9-0637-4e66-9c47-ab745e1aef11", title= "Art"),
                        Interest(id="c5aeef45-85ca-4c85-af80-d734f99d77e9", title= "Photography"),
                        Interest(id="98e776f9-30e9-4f7b-b662-599aa1e87882", title= "Textiles"),
                        Interest(id="7ecea9b5-2c85-41cb-92ff-d7eb6eaea806", title= "Crafts"),
                        Interest(id="7cd9aa61-5f8f-4725-95ef-5c7eb5535c4d", title= "Interior Design"),
                        Interest(id="89820d61-4add-41f6-8971-6133ab48788b", title= "Health"),
                        Interest(id="b672630b-a54a-4c2c-a478-5752865cdcb3", title= "Home Decor")
                    )
                ),
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.cache,
                statusCode = 200
            )
        }

        // This is fixed at "cohort", so useCacheFlag is true on every call.
        val selectionLevel = "cohort"

        // Like the engagement and connect calls, this rethrows CancellationException and reports
        // other failures as a 500 failure with null data.
        return try {
            val interestsApi = getApi().getInterests()
            // Cohort-level selection reads the cached interests
            val useCacheFlag = selectionLevel == "cohort"
            // The exploreFeaturedInterestsUuid parameter is passed through to the request.
            val response = interestsApi.fetchFlatInterests(
                useCache = useCacheFlag,
                exploreFeaturedInterestsUuid = exploreFeaturedInterestsUuid,
                authToken = authToken,
                pageKey = pageKey,
                experienceType = experienceType

            )
            // A response that does not match a list of Interest throws SerializationException,
            // which is caught below.
            val interests = getFormat().decodeFromString<List<Interest>>(response)
            ResponseDataObject(
                data = RecommendInterestsResponse(interests = interests),
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                statusCode = 200
            )
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so without this clause the general catch
            // below would turn a coroutine cancellation into a 500 result.
            throw e
        } catch (e: Exception) {
            // Each failure goes to exactly one callback.
            if (e is SerializationException) onSerializationError?.invoke(e) else onConsoleError?.invoke("Repo", e)
            // The same 500/api result is built for any cause, so a decoding error and a network
            // error look the same to the caller.
            ResponseDataObject(
                data = null,
                responseCode = ResponseCode.Fail,
                responseDataSource = ResponseDataSource.api,
                statusCode = 500
            )
        }
    }

}
