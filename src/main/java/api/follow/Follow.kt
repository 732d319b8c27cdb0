/*
 * Follows and unfollows a profile and fetches a creator's follower sample through the injected
 * Api. Follow posts a JSON body built from the profile id and follow type. Unfollow sends a delete
 * request with the id as a query parameter. The sample fetch returns raw JSON, which the shop
 * variant parses into a BrandFollowerSample wrapped in an Ok response.
 */
package api.follow

import api.brands.Brands
import common.api.Api
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Parameters
import kotlinx.serialization.SerializationException
import models.ApiGetQueryParameter
import models.FollowType
import models.brands.response.follows.sample.BrandFollowerSample
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Follow : KoinComponent {
    /**
     * Koin resolves this lazily on first use, so an Api binding must be registered before any
     * method here runs.
     */
    private val api: Api by inject()

    suspend fun follow(profileId: String, followType: FollowType = FollowType.USER): String {
        return api.postJsonBody(
            url = "${api.buildConfig.API_URL}follows/",
            jsonBody = """{"profile_id":"$profileId","followType":"${followType.name}"}""",
            useCacheFeatureFlag = true,
            applicationContext = PersistentCacheApplicationContext("creator_follow"),
        )
    }

    /**
     * The query key is the percent-encoded form of profile_ids[], which sends the single id as an
     * array entry.
     */
    suspend fun unfollow(profileId: String): HttpResponse? =
            api.delete("${api.buildConfig.API_URL}follows/?profile_ids%5B%5D=$profileId", Parameters.build { }, true)

    suspend fun fetchCreatorShopFollowerSample(
        creatorId: String, cursor: String? = null
    ): ResponseDataObject<BrandFollowerSample?> {
        // A SerializationException is logged and yields null data, but the result still reports Ok
        // with code 200.
        val os: BrandFollowerSample? = try {
            BrandFollowerSample.fromJsonString(fetchCreatorFollowerSample(creatorId, cursor))
        } catch (e: SerializationException) {
            Brands.repo.onConsoleLog.invoke(
                "Brands: ",
                "Unable to fetch brand follower sample with $creatorId: ${e.message}"
            )
            null
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = os,
            200
        )
    }

    /**
     * With no cursor, no query parameters are added; with one, it is sent as next to fetch the
     * following page of up to 50 entries.
     */
    suspend fun fetchCreatorFollowerSample(
        creatorId: String,
        cursor: String? = null,
    ): String = api.get(
        api.buildConfig.API_URL_BASE_STRIPPED +
            "ltk/v1/connections/creator_profile/{id}/follows/sample".replace("{id}", creatorId) + "?limit=50",
        cursor?.let { listOf(ApiGetQueryParameter("next", it)) }
            ?: emptyList(),
        useCacheFeatureFlag = true,
        applicationContext = PersistentCacheApplicationContext("brands"),
    )
}
