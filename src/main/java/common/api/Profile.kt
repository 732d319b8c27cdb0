/*
 * Builds URLs and JSON bodies for profile endpoints, sends them through the injected Api, and
 * returns response bodies as strings. Reads go through api.get with a "profiles" persistent-cache
 * context and the caller's cache flag. Writes use postJsonBody, delete or a direct PUT on
 * api.client. The display-name lookup first waits for the base URL through awaitApiBaseUrl.
 * updateProfile throws ProfileUpdateException on a non-success status and re-reads the profile
 * through fetchProfileById when the PUT body is empty.
 */
package common.api

import common.explicitNullsFormat
import common.format

import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.delay

import models.ApiGetQueryParameter
import models.LinkProfileRequestBody
import models.UpdateProfileRequestBody
import models.persistentcache.PersistentCacheApplicationContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Profile : KoinComponent {
  private val api by inject<Api>()

  companion object {
    // With the 50 ms poll below, this default allows up to 100 waits before the base URL is
    // returned as is.
    private const val BASE_URL_WAIT_TIMEOUT_MS = 5_000L
    private const val BASE_URL_WAIT_POLL_MS = 50L

    const val PATH_SEPARATOR = "/"
    const val USER_SUB_PATH = PATH_SEPARATOR + "users"

    // Sent as a query parameter key in fetchProfileByDisplayName, with the display name as its
    // value.
    const val PARAMETER_KEY_DISPLAY_NAMES = "display_names[]"
  }

  /**
   * Account and sort are put straight into the URL string, so the parameters list stays empty.
   */
  suspend fun fetchProfiles(
    account: String,
    useCacheFeatureFlag: Boolean,
    sort: String = "date_updated",
  ) =
    api.get(
      url = api.buildConfig.API_URL + "profiles/?rs_account_id=$account&sort=$sort",
      parameters = emptyList(),
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )

  suspend fun fetchProfileById(
    id: String,
    useCacheFeatureFlag: Boolean,
    sort: String = "date_updated",
  ): String {
    return api.get(
      url = api.buildConfig.API_URL + "profiles/" + "$id?sort=$sort",
      parameters = emptyList(),
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  suspend fun fetchProfileByDisplayName(
    displayName: String,
    useCacheFeatureFlag: Boolean,
  ): String {
    val baseUrl = awaitApiBaseUrl()
    // If no base URL appeared within the wait, an empty JSON object is returned and no request is
    // sent.
    if (baseUrl.isBlank()) {
      return "{}"
    }
    val url =
      buildString {
        append(baseUrl)
        append("profiles/")
      }

    val params = mutableListOf<ApiGetQueryParameter>()
    params.add(
      ApiGetQueryParameter(
        key = PARAMETER_KEY_DISPLAY_NAMES,
        value = displayName,
      ),
    )
    return api.get(
      url = url,
      parameters = params,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  // Polls the provider until it yields a non-blank base URL or the timeout elapses.
  suspend fun awaitApiBaseUrl(
    timeoutMs: Long = BASE_URL_WAIT_TIMEOUT_MS,
    pollMs: Long = BASE_URL_WAIT_POLL_MS,
    baseUrlProvider: () -> String = { api.buildConfig.API_URL },
  ): String {
    var waitedMs = 0L
    // A negative timeout becomes 0, so the loop never sleeps and the provider is read once more.
    val safeTimeoutMs = timeoutMs.coerceAtLeast(0L)
    // A poll of at least 1 ms makes waitedMs grow on every pass, so the loop ends.
    val safePollMs = pollMs.coerceAtLeast(1L)

    while (baseUrlProvider().isBlank() && waitedMs < safeTimeoutMs) {
      // The last sleep is cut to the time left. For example, a 120 ms timeout with 50 ms polls
      // sleeps 50, 50 and then 20.
      val sleepMs = minOf(safePollMs, safeTimeoutMs - waitedMs)
      delay(sleepMs)
      waitedMs += sleepMs
    }

    // The provider is read again, so the result can still be blank after a timeout, and callers
    // must check it.
    return baseUrlProvider()
  }

  suspend fun fetchProfileUsers(
    profileId: String,
    useCacheFeatureFlag: Boolean,
  ): String {
    val url =
      buildString {
        append(api.buildConfig.API_URL_PUB_V2)
        append("profiles/")
        append(profileId)
        append(USER_SUB_PATH)
      }

    return api.get(
      url = url,
      parameters = mutableListOf(),
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  suspend fun linkProfile(
    profileId: String,
    userId: String,
    useCacheFeatureFlag: Boolean,
  ): String {
    val payload =
      format.encodeToString(
        LinkProfileRequestBody.serializer(),
        LinkProfileRequestBody(rsUserId = userId.toLongOrNull()),
      )

    val url =
      buildString {
        append(api.buildConfig.API_URL_PUB_V2)
        append("profiles/")
        append(profileId)
        append(USER_SUB_PATH)
      }

    return api.postJsonBody(
      url,
      payload,
      true,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext("profiles"),
    )
  }

  suspend fun unlinkProfile(
    profileId: String,
    userId: String,
  ): String {
    val url =
      buildString {
        append(api.buildConfig.API_URL_PUB_V2)
        append("profiles/")
        append(profileId)
        append(USER_SUB_PATH)
        append(PATH_SEPARATOR)
        append(userId)
      }
    val emptyParams = ParametersBuilder().build()
    val response = api.delete(url, emptyParams, true)
    // A null response is turned into the literal string "null" instead of a thrown error.
    return response?.bodyAsText() ?: "null"
  }

  suspend fun updateProfile(
    profileId: String,
    updateProfileRequestBody: UpdateProfileRequestBody,
    useCacheFeatureFlag: Boolean,
  ): String {
    val url =
      buildString {
        append(api.buildConfig.API_URL_PUB_V2)
        append("profiles/")
        append(profileId)
      }
    val payload =
      explicitNullsFormat.encodeToString(
        UpdateProfileRequestBody.serializer(),
        updateProfileRequestBody,
      )
    val response: HttpResponse =
      api.client.put {
        url(url)
        contentType(ContentType.Application.Json)
        setBody(payload)
      }
    // The body is read before the status check so it can be carried in the exception.
    val responseBody = response.bodyAsText()
    if (!response.status.isSuccess()) {
      throw ProfileUpdateException(response.status.value, responseBody)
    }
    // A blank or literal "null" body falls through to a fresh read, so a successful update still
    // returns profile JSON from the server.
    if (responseBody.isNotBlank() && responseBody != "null") {
      return responseBody
    }

    return fetchProfileById(profileId, useCacheFeatureFlag, "date_updated")
  }

  /**
   * Holds the HTTP status code and the raw response body. The message shows only the code.
   */
  class ProfileUpdateException(
    val statusCode: Int,
    val body: String,
  ) : Exception("Profile update failed: HTTP $statusCode")
}
