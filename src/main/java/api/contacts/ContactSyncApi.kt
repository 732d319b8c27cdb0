/*
 * Sends a contact sync payload to the contacts endpoint and reads match results back through the
 * shared Api instance injected by Koin. Posting is done directly on the Ktor client, while
 * fetching goes through Api.get, which receives the query list and token and cache options.
 */
package api.contacts

import common.api.Api
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.isSuccess
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.Json
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Contact sync helper for the contacts and matches endpoints.
 *
 * Requests carry the stored account's bearer token when one is available.
 */
class ContactSyncApi : KoinComponent {
    private val api by inject<Api>()

    /**
     * Push the contact sync payload to the contacts endpoint; returns whether the response status is a success.
     */
    suspend fun sendContacts(request: ContactSyncRequest): Boolean {
        // The shared contactJson has encodeDefaults on, so source and empty upserts or deletes
        // lists are still written into the body.
        val body = contactJson.encodeToString(ContactSyncRequest.serializer(), request)
        val response = api.client.post {
            url("${api.buildConfig.API_URL_BASE_STRIPPED}$CONTACTS_PATH")
            headers {
                // The Authorization header is left out when there is no stored auth, its token is
                // null, or the token is the literal text "null".
                api.applicationStorage.account.loadAuth()?.accessToken?.let { token ->
                    if (token != "null") {
                        append("Authorization", "Bearer $token")
                    }
                }
                append("Accept-Language", "en-US,en;q=0.9")
            }
            setBody(TextContent(body, ContentType.Application.Json))
        }
        // Only the status is checked, so any 2xx gives true and the response body is never read.
        return response.status.isSuccess()
    }

    /**
     * Fetch match results for the current account.
     */
    suspend fun fetchContactMatches(
        source: String = SOURCE_ANDROID,
        limit: Int = DEFAULT_MATCH_LIMIT,
        next: String? = null,
    ): String {
        val queryParams = buildList {
            add(ApiGetQueryParameter("source", source))
            add(ApiGetQueryParameter("limit", limit.toString()))
            // next is added only when non-null, so a first request sends just source and limit,
            // for example source=android and limit=1000.
            next?.let { add(ApiGetQueryParameter("next", it)) }
        }

        // The raw response text is returned unparsed.
        return api.get(
            url = "${api.buildConfig.API_URL_BASE_STRIPPED}$MATCHES_PATH",
            parameters = queryParams,
            includeToken = true,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "consumer_follow",
            ),
        )
    }

    companion object {
        const val SOURCE_ANDROID = "android"
        const val CONTACTS_PATH = "ltk/v1/consumer_profiles/contacts"
        const val MATCHES_PATH = "ltk/v1/consumer_profiles/contacts/matches"
        const val DEFAULT_MATCH_LIMIT = 1000

        val contactJson = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }
}
