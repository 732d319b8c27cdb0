/*
 * Wraps the commenting service's reaction endpoints: it fetches reaction counts for a batch of
 * entities, and it adds or removes one reaction on one entity. Counts go through the injected
 * Api's get helper with a persistent cache context. The two writes build POST requests on its raw
 * HTTP client, with a bearer token taken from the stored account. Each method turns failures into
 * null or false instead of throwing.
 */
package api.comments

import common.api.Api
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import models.ApiGetQueryParameter
import models.ReactionCountsResponse
import models.ReactionRequest
import models.ReactionSelectResponse
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReactionsApi : KoinComponent {
    private val api by inject<Api>()
    /**
     * Decoding is lenient and ignores unknown keys, so extra fields in a response don't fail
     * parsing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Yields null when no auth is stored, or when the token is blank or the literal text "null".
     * In that case the write requests go out with no Authorization header.
     */
    private fun authHeader(): String? =
        api.applicationStorage.account.loadAuth()?.accessToken?.takeIf { it.isNotBlank() && it != "null" }

    private fun baseUrl(): String =
        api.buildConfig.API_URL_BASE_STRIPPED + "ltk/commenting/v1/"

    // GET /reaction_counts/?entity_type={entityType}&ids[]={id}&ids[]={id}...
    suspend fun getReactionCounts(
        entityType: String = ENTITY_TYPE_POST,
        entityIds: List<String>,
    ): ReactionCountsResponse? {
        // An empty id list sends no request and yields null, the same result as a failure.
        if (entityIds.isEmpty()) return null
        val params = buildList {
            add(ApiGetQueryParameter("entity_type", entityType))
            // Each id becomes its own repeated ids[] parameter, so ids a and b give
            // entity_type=post&ids[]=a&ids[]=b.
            entityIds.forEach { add(ApiGetQueryParameter("ids[]", it)) }
        }
        return try {
            val responseText = api.get(
                "${baseUrl()}reaction_counts/",
                parameters = params,
                useCacheFeatureFlag = false,
                applicationContext = PersistentCacheApplicationContext(
                    context = REACTIONS_CACHE_CONTEXT,
                ),
            )
            json.decodeFromString<ReactionCountsResponse>(responseText)
        } catch (_: Throwable) {
            null
        }
    }

    // POST /reactions with a JSON ReactionRequest body
    suspend fun selectReaction(
        entityId: String,
        entityType: String = ENTITY_TYPE_POST,
        alias: String = REACTION_LIKE,
    ): ReactionSelectResponse? {
        val body = json.encodeToString(
            ReactionRequest.serializer(),
            ReactionRequest(entityId, entityType, alias)
        )
        return try {
            val response = api.client.post {
                method = HttpMethod.Post
                url("${baseUrl()}reactions")
                setBody(TextContent(body, ContentType.Application.Json))
                headers {
                    authHeader()?.let { append(HttpHeaders.Authorization, "Bearer $it") }
                    append(HttpHeaders.AcceptLanguage, "en-US,en;q=0.9")
                }
            }
            // A reply outside 2xx returns null before its body is decoded.
            if (response.status.value !in 200..299) return null
            json.decodeFromString<ReactionSelectResponse>(response.bodyAsText())
        } catch (_: Throwable) {
            null
        }
    }

    // POST /reactions/delete with a JSON ReactionRequest body
    suspend fun unselectReaction(
        entityId: String,
        entityType: String = ENTITY_TYPE_POST,
        alias: String = REACTION_LIKE,
    ): Boolean {
        val body = json.encodeToString(
            ReactionRequest.serializer(),
            ReactionRequest(entityId, entityType, alias)
        )
        return try {
            val response = api.client.post {
                method = HttpMethod.Post
                url("${baseUrl()}reactions/delete")
                setBody(TextContent(body, ContentType.Application.Json))
                headers {
                    authHeader()?.let { append(HttpHeaders.Authorization, "Bearer $it") }
                    append(HttpHeaders.AcceptLanguage, "en-US,en;q=0.9")
                }
            }
            // Only the status decides the result; the response body is never read.
            response.status.value in 200..299
        } catch (_: Throwable) {
            false
        }
    }

    companion object {
        /**
         * These serve as the default entity type and reaction alias for the three request methods.
         */
        const val ENTITY_TYPE_POST = "post"
        const val REACTION_LIKE = "like"
        private const val REACTIONS_CACHE_CONTEXT = "post_reactions"
    }
}
