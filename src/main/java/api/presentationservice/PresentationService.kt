/*
 * Builds the query for one presentation page, drops blank values and issues a GET through the
 * injected Api. The request carries a cache context named after the page, and the call returns the
 * response as a string.
 */
package api.presentationservice

import common.api.Api
import common.api.RepoApiConstants
import models.ApiGetQueryParameter
import models.persistentcache.APPLICATION_PRESENTATION_SERVICE
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Presentation service: the server-driven layout of a page (its modules) for this app version,
 * platform, locale cluster and date. Blank options are left out of the query.
 */
class PresentationService : KoinComponent {
    private val api: Api by inject()

    suspend fun fetchPresentationServicePage(
        page: String,
        version: String,
        featureFlagsString: String,
        platform: String,
        cluster: String = "",
        date: String = "",
        includeDebug: Boolean = false,
        includePrestage: Boolean = false,
        useCacheFeatureFlag: Boolean,
    ): String {
        // The two booleans are always sent, as true or false. Version, feature flags, platform,
        // cluster and date are dropped when blank, so the default empty cluster and date are not
        // sent at all.
        val parameters = listOf(
            ApiGetQueryParameter("version", version),
            ApiGetQueryParameter("feature_flags", featureFlagsString),
            ApiGetQueryParameter("platform", platform),
            ApiGetQueryParameter("cluster", cluster),
            ApiGetQueryParameter("date", date),
            ApiGetQueryParameter("include_debug", includeDebug.toString()),
            ApiGetQueryParameter("include_prestage", includePrestage.toString()),
        ).filter { !it.value.isNullOrBlank() }
        // The path is joined by plain concatenation, so page must bring any separator it needs.
        // The cache context APPLICATION_PRESENTATION_SERVICE + page keeps each page's cached entry
        // apart.
        return api.get(
            api.buildConfig.API_URL_BASE_STRIPPED + RepoApiConstants.PRESENTATION_SERVICE_MODULE + page,
            parameters,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(APPLICATION_PRESENTATION_SERVICE + page),
        )
    }
}
