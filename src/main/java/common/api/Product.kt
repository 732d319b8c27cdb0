/*
 * Looks up products by lists of IDs and runs a trending-product search, returning the raw response
 * strings from the injected Api. One ID lookup joins strings by hand and the other builds its ids
 * keys through api.setParams. The trending search posts a JSON body with an Authorization header
 * it builds from stored auth, instead of having Api add the token.
 */
package common.api

import models.persistentcache.PersistentCacheApplicationContext
import models.searchservice.product.TrendingProductsRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Product : KoinComponent {
  private val api: Api by inject()

  suspend fun fetchProductsByIds(productIds: List<String>, useCacheFeatureFlag: Boolean): String {
    var idsParam = productIds.joinToString("&ids%5B%5D=")
    return api.get(
      "${api.buildConfig.API_URL}products/?ids%5B%5D=$idsParam",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("products"),
    )
  }

  suspend fun fetchProductDetails(productIds: List<String>, useCacheFeatureFlag: Boolean): String {
    // substringAfter returns the whole string when it has no "?", so in either case the ids are
    // appended after the fixed includes key.
    val idsParams =
      api.setParams("ids%5B%5D", productIds).substringAfter("?") // extract part after "?" removing the "?"
    return api.get(
      "${api.buildConfig.API_URL}product_details/?includes%5B%5D=price_histories&$idsParams",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("products"),
    )
  }

  suspend fun fetchTrendingProducts(
    request: TrendingProductsRequest,
    useCacheFeatureFlag: Boolean,
  ): String {
    val sessionToken = api.applicationStorage.account.loadAuth()?.accessToken
    // With no stored auth the header reads "Bearer " with nothing after it; includeToken is false,
    // so this header is the only one that carries a token.
    val authHeader: Map<String, String> =
      mapOf(
        "Content-Type" to "application/json",
        "Authorization" to "Bearer ${sessionToken ?: ""}",
      )

    return api.postJsonBody(
      "${api.buildConfig.API_URL}search/shop/products/",
      request.toJsonString(),
      includeToken = false,
      headers = authHeader,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("creator"),
    )
  }
}
