/*
 * Fetches a dynamic landing page by its page key. It builds the landing-pages URL on the injected
 * Api's base, sends the page key as a query parameter and forwards the cache flag, then decodes
 * the response body into DynamicLandingPage.
 */
package api.notifications

import common.api.Api
import common.format
import models.ApiGetQueryParameter
import models.DynamicLandingPage
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Notifications : KoinComponent {

    private val api: Api by inject()

    suspend fun getPageTitleAndPostIds(
        page: String,
        useCacheFeatureFlag: Boolean,
    ): DynamicLandingPage? {
        val path = "${api.buildConfig.API_URL_BASE_STRIPPED}notifications/v2/landing_pages"
        val queryParameters = listOf(
            ApiGetQueryParameter(PARAMETER_KEY_PAGE, page),
        )
        return try {
            format.decodeFromString<DynamicLandingPage>(
                api.get(
                    url = path,
                    parameters = queryParameters,
                    useCacheFeatureFlag = useCacheFeatureFlag,
                    applicationContext = PersistentCacheApplicationContext("ltks"),
                )
            )
        } catch (e: Throwable) {
            // Any Throwable from the request or from decoding ends up here, so callers get null
            // and cannot tell a missing page from a failed call.
            null
        }
    }

    companion object {
        const val PARAMETER_KEY_PAGE = "page"
    }
}
