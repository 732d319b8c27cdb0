/*
 * Fetches a creator account record from the creator accounts service and returns the raw response
 * as a string, using an Api instance injected through Koin. Both calls target the same
 * accounts/<id> URL and send the caller's id token in an x-id-token header along with the API
 * token. They also bypass the cache feature flag and tag requests with a "creator"
 * persistent-cache context, differing only in query parameters.
 */
package common.api

import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

public class CreatorService : KoinComponent {
    /**
     * Resolved lazily from Koin on first use, so an Api binding must be registered before either
     * fetch runs.
     */
    private val api by inject<Api>()

    companion object {
        // The bracketed key marks an array-style query parameter, so one include value asks the
        // service for one related resource.
        private const val INCLUDES_QUERY_KEY = "includes[]"
        private const val COMMISSION_PROFILE_INCLUDE = "commission_profile"
    }

    suspend fun fetchCreatorServiceAccount(accountId: String, xIdToken: String): String =
        api.get(
            api.buildConfig.API_CREATOR_ACCOUNTS_SERVICE + "accounts/" + accountId,
            parameters = listOf(),
            includeToken = true,
            headers = mapOf("x-id-token" to xIdToken),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("creator"),
        )

    /**
     * Same request as the plain fetch plus one include parameter; for account 42 it adds
     * includes[]=commission_profile to accounts/42.
     */
    suspend fun fetchCreatorServiceAccountCommissionProfile(
        accountId: String,
        xIdToken: String
    ): String =
        api.get(
            api.buildConfig.API_CREATOR_ACCOUNTS_SERVICE + "accounts/" + accountId,
            parameters = listOf(ApiGetQueryParameter(INCLUDES_QUERY_KEY, COMMISSION_PROFILE_INCLUDE)),
            includeToken = true,
            headers = mapOf("x-id-token" to xIdToken),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("creator"),
        )
}
