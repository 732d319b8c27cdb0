/*
 * Fetches sales for one date and country with a single GET to the v1 sales endpoint through the
 * injected Api, and returns the String that call yields.
 */
package api.sales

import common.api.Api
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Sales : KoinComponent {
  private val api: Api by this.inject()

  suspend fun getSales(
    localDate: String,
    countryCode: String,
    useCacheFeatureFlag: Boolean,
  ): String {
    // Both arguments become the query parameters live_on and country_code; the token is requested
    // and any caching is grouped under the sales context.
    return this.api.get(
      url = (api.buildConfig.API_URL_V1 + "sales/"),
      parameters = listOf(
        ApiGetQueryParameter(key = "live_on", value = localDate),
        ApiGetQueryParameter(key = "country_code", value = countryCode),
      ),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext(context = "sales"),
    )
  }
}
