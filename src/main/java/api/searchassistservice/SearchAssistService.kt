/*
 * Builds an autocomplete query for the search assist service and passes it to the injected Api as
 * one GET under the global_search cache context, returning the String result.
 */
package api.searchassistservice

import common.api.Api
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchAssistService : KoinComponent {
  private val api: Api by this.inject()

  suspend fun fetchAutoCompleteResults(
    autocompleteString: String,
    useCacheFeatureFlag: Boolean,
    limit: Int = 5,
    brandProfileLimit: Int = 0,
  ): String {
    // The parameters are sent in this order: q, then brand_profile_limit, then limit when it is
    // present.
    val queryParameters = mutableListOf<ApiGetQueryParameter>()
    queryParameters.add(element = ApiGetQueryParameter(key = "q", value = autocompleteString))
    // This is always sent, so the default of 0 goes out as brand_profile_limit=0.
    queryParameters.add(element = ApiGetQueryParameter(key = "brand_profile_limit", value = brandProfileLimit.toString()))
    // Only zero drops the parameter: limit = 0 sends just q and brand_profile_limit, the default 5
    // adds limit=5, and a negative value is still sent.
    if (limit != 0) {
      queryParameters.add(element = ApiGetQueryParameter(key = "limit", value = limit.toString()))
    }
    return api.get(
      url = api.buildConfig.SEARCH_ASSIST_SERVICE_URL + "/autocomplete",
      parameters = queryParameters.toList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext(context = "global_search"),
    )
  }
}
