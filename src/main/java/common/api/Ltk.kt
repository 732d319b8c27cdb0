/*
 * Wraps follow, like, wish, statistics, recommendation and post endpoints as suspend calls that
 * build a URL from the injected Api's buildConfig base URLs and return whatever api.get,
 * api.postJsonBody or api.delete returns. Every read sends includeToken and a
 * PersistentCacheApplicationContext label; the follow, like and statistics reads fix
 * useCacheFeatureFlag to false, while the product, recommendation and post reads pass the caller's
 * value through. Lists of IDs are written into the query string by hand as repeated bracketed
 * keys, while the paging cursor travels in the separate parameter list.
 */
package common.api

import io.ktor.http.Parameters
import models.ApiGetQueryParameter
import models.FollowersRequestData
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Ltk : KoinComponent {
  /**
   * Koin resolves this lazily on first use, so an Api binding must be registered before any method
   * here runs.
   */
  private val api: Api by inject()

  suspend fun fetchFollows(lastId: String = ""): String {
    // The before_id cursor is sent only when lastId has non-whitespace text, so the default empty
    // string or a blank value asks for the first page.
    val params =
      if (lastId.isNotBlank()) {
        listOf(ApiGetQueryParameter("before_id", lastId))
      } else {
        listOf()
      }
    return api.get(
      "${api.buildConfig.API_URL}follows/",
      params,
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("profile_follow"),
    )
  }

  suspend fun fetchFollowsById(followIds: List<String>, lastId: String = ""): String {
    val params =
      if (lastId.isNotBlank()) {
        listOf(ApiGetQueryParameter("before_id", lastId))
      } else {
        listOf()
      }
    // Joining with the separator and putting one key before it in the URL gives a repeated array
    // parameter: ["a","b"] becomes follows/?profile_ids%5B%5D=a&profile_ids%5B%5D=b, and an empty
    // list leaves a single key with an empty value.
    val followIdsParams = followIds.joinToString("&profile_ids%5B%5D=")
    return api.get(
      "${api.buildConfig.API_URL}follows/?profile_ids%5B%5D=$followIdsParams",
      params,
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("profile_follow"),
    )
  }

  suspend fun fetchFollowersStatisticsById(profileId: String): String {
    return api.get(
      "${api.buildConfig.API_URL}followers_statistics/?profile_id=${profileId}",
      listOf(),
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  suspend fun fetchPostsStatisticsById(profileId: String): String {
    // Uses the V3 base and fixes the type filter to timeline, with the brackets written unencoded,
    // unlike the other array keys in this class.
    return api.get(
      "${api.buildConfig.API_URL_V3}post_counts?profile_id=${profileId}&types[]=timeline",
      listOf(),
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  suspend fun fetchLikes(limit: Int = 20): String {
    return api.get(
      "${api.buildConfig.API_URL}likes/",
      listOf(),
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("product_like"),
    )
  }

  suspend fun addFollow(follow: FollowersRequestData): String {
    // Sends the serialized FollowersRequestData to the same follows endpoint that the fetch
    // methods read.
    return api.postJsonBody(
      "${api.buildConfig.API_URL}follows/",
      follow.toJsonString(),
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("ltk_follow"),
    )
  }

  /**
   * Removes every listed profile in one request, using the same repeated profile_ids key as
   * fetchFollowsById and an empty parameter set.
   */
  suspend fun removeFollow(ltkIds: List<String>) =
    api.delete(
      "${api.buildConfig.API_URL}follows/?profile_ids%5B%5D=${ltkIds.joinToString("&profile_ids%5B%5D=")}",
      Parameters.build { },
      includeToken = true,
    )

  suspend fun addLike(ltkProductId: String): String {
    // Sends a one-field JSON object that names the product; removeLike addresses the like by its
    // own ID in the path, not by this product ID.
    return api.postJsonBody(
      "${api.buildConfig.API_URL}likes/",
      """{"ltk_product_id":"${ltkProductId}"}""",
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("product_like"),
    )
  }

  suspend fun removeLike(likeId: String) =
    api.delete("${api.buildConfig.API_URL}likes/${likeId}", Parameters.build { }, includeToken = true)

  suspend fun addWish(ltkProductId: String): String {
    return api.postJsonBody(
      "${api.buildConfig.API_URL}wishes/",
      """{"ltk_product_id":"${ltkProductId}"}""",
      includeToken = true,
      useCacheFeatureFlag = false,
      applicationContext = PersistentCacheApplicationContext("product_wish"),
    )
  }

  suspend fun removeWish(wishId: String) =
    api.delete("${api.buildConfig.API_URL}wishes/${wishId}", Parameters.build { }, includeToken = true)

  suspend fun fetchRecentlyViewedProducts(useCacheFeatureFlag: Boolean): String {
    return api.get(
      "${api.buildConfig.API_URL}recent_products/",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("products"),
    )
  }

  suspend fun fetchLtkProfileRecommendations(useCacheFeatureFlag: Boolean): String {
    return api.get(
      "${api.buildConfig.API_URL_V1}recommendations/ltk_profile_recommendations/",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("ltks"),
    )
  }

  suspend fun fetchLtksById(ltkIds: List<String>, useCacheFeatureFlag: Boolean): String {
    // Uses the same repeated-key join as fetchFollowsById, with ids%5B%5D on the V3 posts
    // endpoint.
    val idsParam = ltkIds.joinToString("&ids%5B%5D=")
    return api.get(
      "${api.buildConfig.API_URL_V3}posts/?ids%5B%5D=$idsParam",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("ltks"),
    )
  }

  suspend fun fetchRecentlyJoinedLtks(limit: Int = 20, useCacheFeatureFlag: Boolean): String {
    // The limit goes straight into the query, so the default gives limit=20, and the type filter
    // is fixed to new.
    return api.get(
      "${api.buildConfig.API_URL_V1}recommendations/ltk_post_recommendations/?types%5B%5D=new&limit=${limit}",
      emptyList(),
      includeToken = true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("ltks"),
    )
  }
}
