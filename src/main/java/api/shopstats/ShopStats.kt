/*
 * Requests shop statistics for one profile from the creator analytics service through the injected
 * Api, sending the caller's ID token as a header and the profile id as a query parameter.
 */
package api.shopstats

import common.api.Api
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShopStats : KoinComponent {
  private val api: Api by this.inject()

  /**
   * The header name and query key used by getShopStats.
   */
  companion object {
    const val HEADER_ID_TOKEN: String = "x-id-token"
    const val PARAMETER_KEY_PROFILE_ID: String = "profile_id"
  }

  suspend fun getShopStats(
    idToken: String,
    profileId: String,
  ): String {
    val url = api.buildConfig.API_URL_CREATOR_ANALYTICS + "shop_stats/"
    val queryParams = ArrayList<ApiGetQueryParameter>()

    queryParams.add(ApiGetQueryParameter(
      key = PARAMETER_KEY_PROFILE_ID,
      value = profileId,
    ))

    // The ID token goes in a header instead of the query string, so it stays out of the URL.
    val headers = mapOf(HEADER_ID_TOKEN to idToken)

    // Caching is always off for this call, whatever the caller wants.
    return api.get(
      url = url,
      parameters = queryParams,
      headers = headers,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext(context = "shop"),
    )
  }
}
