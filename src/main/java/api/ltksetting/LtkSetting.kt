/*
 * Fetches account settings and signed policies from the backend through an injected Api, returning
 * each raw response string; both requests carry the auth token and pass the caller's cache flag
 * through under the same "settings" persistent-cache context.
 */
package api.ltksetting

import common.api.Api
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LtkSetting() : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so an Api binding must be registered before either
     * fetch runs.
     */
    private val api: Api by inject()

    suspend fun fetchSettings(useCacheFeatureFlag: Boolean): String {
        return api.get(
            api.buildConfig.API_URL + "settings/",
            emptyList(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("settings"),
        )
    }

    /**
     * Shares the "settings" cache context with fetchSettings instead of having its own.
     */
    suspend fun fetchSignedPolicies(useCacheFeatureFlag: Boolean): String {
        return api.get(
            api.buildConfig.API_URL + "signed_policies/",
            emptyList(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("settings"),
        )
    }
}
