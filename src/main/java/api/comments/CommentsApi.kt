/*
 * Wraps a comments service over HTTP to fetch a post's comments, post comments or replies, delete
 * comments and flag them. Every URL joins the injected Api's stripped base URL with
 * COMMENTS_BASE_PATH. Fetch and delete go through Api helpers. Post and flag build requests on its
 * client and add a Bearer token and an Accept-Language header themselves. Request and parse errors
 * are caught and turned into null, false or a Failure result instead of being thrown.
 */
package api.comments

import common.api.Api
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.Json
import models.AddCommentRequest
import models.AddCommentResponse
import models.ApiGetQueryParameter
import models.CommentsResponse
import models.DeleteCommentResponse
import models.FlagCommentRequest
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CommentsApi : KoinComponent {
	private val api: Api by inject()
	/**
	 * Unknown response fields are ignored and lenient parsing is on, so extra or loosely formatted
	 * server JSON still decodes.
	 */
	private val json = Json {
		ignoreUnknownKeys = true
		isLenient = true
	}

	/**
	 * Gives null when no auth is stored, or when the token is blank or the literal text "null", so
	 * no Authorization header is sent at all.
	 */
	private fun authHeader(): String? = api.applicationStorage.account
		.loadAuth()
		?.accessToken
		?.takeIf { it.isNotBlank() && it != "null" }

	private fun baseUrl(): String = api.buildConfig.API_URL_BASE_STRIPPED + COMMENTS_BASE_PATH

	/**
	 * Fetch comments for a post: GET `posts/{postId}/comments` with `limit`, `depth` and `includes[]=comment_counts`.
	 * Pass `next` cursor to load more.
	 */
	suspend fun fetchComments(
		postId: String,
		next: String? = null,
		limit: Int = 20,
		depth: Int = 2,
	): CommentsResponse? {
		val params = buildList {
			add(ApiGetQueryParameter("limit", limit.toString()))
			add(ApiGetQueryParameter("depth", depth.toString()))
			add(ApiGetQueryParameter("includes[]", "comment_counts"))
			// The cursor is added only when given, so the first page is requested without one.
			next?.let { add(ApiGetQueryParameter("next", it)) }
		}
		// A thrown request error and a body that fails to decode both end as null, so callers
		// cannot tell the two apart.
		val body = runCatching {
			api.get(
				"${baseUrl()}posts/$postId/comments",
				params,
				useCacheFeatureFlag = false,
				applicationContext = PersistentCacheApplicationContext(
					context = COMMENTS_CACHE_CONTEXT,
				),
			)
		}.getOrNull() ?: return null
		return runCatching {
			json.decodeFromString<CommentsResponse>(body)
		}.getOrNull()
	}

	/**
	 * Post a comment, or a reply when [parentCommentId] is set: POST `comments/`.
	 */
	suspend fun postComment(
		postId: String,
		text: String,
		parentCommentId: String? = null,
		profileId: String? = null,
	): PostCommentResult {
		val bodyJson = json.encodeToString(
			AddCommentRequest.serializer(),
			AddCommentRequest(text = text, postId = postId, parentId = parentCommentId, profileId = profileId),
		)
		val response = runCatching {
			api.client.post(baseUrl() + "comments/") {
				setBody(TextContent(bodyJson, ContentType.Application.Json))
				headers {
					authHeader()?.let { append(HttpHeaders.Authorization, "Bearer $it") }
					append(HttpHeaders.AcceptLanguage, "en-US,en;q=0.9")
				}
			}
		}.getOrNull() ?: return PostCommentResult.Failure(httpStatus = 0, body = null)
		val status = response.status.value
		val responseText = runCatching { response.bodyAsText() }.getOrNull()
		// Bodies over 600 characters are cut to the first 600 plus an ellipsis, so a
		// 1,000-character error page becomes 601 characters.
		val responseBodyForLog = responseText?.let { body ->
			if (body.length > 600) body.take(600) + "…" else body
		}
		if (status !in 200..299) {
			return PostCommentResult.Failure(httpStatus = status, body = responseBodyForLog)
		}
		val created = runCatching {
			responseText?.let { json.decodeFromString<AddCommentResponse>(it) }
		}.getOrNull()
		// A decode failure after a 2xx status does not become a Failure, and only Success carries
		// the created comment.
		return if (created != null) {
			PostCommentResult.Success(created)
		} else {
			// Successful status without a parseable body.
			PostCommentResult.AcceptPendingRefresh
		}
	}

	suspend fun deleteComment(postId: String, commentId: String): DeleteCommentResponse? {
		val response = runCatching {
			api.delete("${baseUrl()}posts/$postId/comments/$commentId", Parameters.Empty)
		}.getOrNull() ?: return null
		val text = runCatching { response.bodyAsText() }.getOrNull() ?: return null
		return runCatching {
			json.decodeFromString<DeleteCommentResponse>(text)
		}.getOrNull()
	}

	suspend fun flagComment(commentId: String, reason: String, type: String = "comment"): Boolean {
		val bodyJson = json.encodeToString(
			FlagCommentRequest.serializer(),
			FlagCommentRequest(commentId = commentId, reason = reason, type = type),
		)
		val response = runCatching {
			api.client.post("${baseUrl()}flags") {
				setBody(TextContent(bodyJson, ContentType.Application.Json))
				headers {
					authHeader()?.let { append(HttpHeaders.Authorization, "Bearer $it") }
					append(HttpHeaders.AcceptLanguage, "en-US,en;q=0.9")
				}
			}
		}.getOrNull()
		// If the request threw, the status is null and is not in 200..299, so the result is false.
		return response?.status?.value in 200..299
	}

	companion object {
		const val COMMENTS_BASE_PATH = "ltk/commenting/v1/"
		private const val COMMENTS_CACHE_CONTEXT = "post_comments"
	}
}
