/*
 * Wraps the post endpoints. Each suspend method builds a URL from the injected Api's build config,
 * serializes a request model to JSON where there is a body, and returns the raw response string
 * without parsing it. The single Api instance is shared by all methods. Community chat posting is
 * split into two calls: one POST creates a draft of type "community", and a separate PATCH sets a
 * post id to state "published". Only createPost, getPost and getPostLimits pass a persistent cache
 * context to the Api.
 */
package api.createpost

import api.posts.Posts

import common.api.Api

import models.ApiGetQueryParameter
import models.createpost.request.CommunityChatDraftMedia
import models.createpost.request.CommunityChatDraftRequest
import models.createpost.request.CommunityChatPublishPatchRequest
import models.createpost.request.CreatePostRequest
import models.createpost.request.MediaObjectUploadEventRequest
import models.createpost.request.UpdatePostRequest
import models.persistentcache.PersistentCacheApplicationContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CreatePost : KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so Koin must already provide an Api when any
     * method runs.
     */
    private val api: Api by inject()

    /**
     * Reports one upload lifecycle event for a media object, and detail is sent as the request's
     * errorCode. If API_URL_V3 does not contain "/api/ltk/v3/", replace changes nothing and the
     * unchanged base is used.
     */
    suspend fun patchMediaObjectUploadEvent(
        mediaId: String,
        updateEvent: String,
        clientAuthToken: String,
        detail: String? = null
    ): String {
        // media objects are served from the media route instead of the ltk route
        val url = api.buildConfig.API_URL_V3.replace(
            "/api/ltk/v3/",
            "/api/media/v3/"
        ) + "media_objects/$mediaId"

        // Both data headers are "true" here, whereas createPost sends x-data-storytelling as
        // "false".
        return api.patchStrict(
            url = url,
            jsonBody = MediaObjectUploadEventRequest(
                updateEvent = updateEvent,
                clientAuthToken = clientAuthToken,
                errorCode = detail
            ).toJsonString(),
            headers = mapOf(
                "x-data-storytelling" to "true",
                "x-data-mux" to "true"
            ),
            debugLabel = "PATCH media_objects",
        )
    }

    suspend fun createCommunityChatDraft(
        profileId: String,
        caption: String?,
        media: List<CommunityChatDraftMedia>?,
        useCacheFeatureFlag: Boolean
    ): String {
        // acceptedCopyrightTerms is true only when media has at least one item. For null or empty
        // media it is null.
        return api.postJsonBodyStrict(
            url = api.buildConfig.API_URL_V3 + "posts/",
            jsonBody = CommunityChatDraftRequest(
                profileId = profileId,
                type = "community",
                caption = caption,
                media = media,
                acceptedCopyrightTerms = true.takeIf { !media.isNullOrEmpty() }
            ).toJsonString(),
            headers = emptyMap(),
            debugLabel = "POST community chat draft",
        )
    }

    suspend fun publishCommunityChatPost(
        postId: String,
        caption: String?,
        acceptedCopyrightTerms: Boolean? = null
    ): String {
        // acceptedCopyrightTerms defaults to null, so callers set it only when they need to.
        return api.patchStrict(
            url = api.buildConfig.API_URL_V3 + "posts/$postId",
            jsonBody = CommunityChatPublishPatchRequest(
                state = "published",
                caption = caption,
                acceptedCopyrightTerms = acceptedCopyrightTerms
            ).toJsonString(),
            headers = emptyMap(),
            debugLabel = "PATCH publish community chat",
        )
    }

    suspend fun createPost(
        request: CreatePostRequest,
        useCacheFeatureFlag: Boolean
    ): String {
        // With API_URL_V3 ending in "/v3/", this yields ".../v3/posts" with no trailing slash,
        // while the draft call posts to ".../v3/posts/".
        val postBaseUrl = "${api.buildConfig.API_URL_V3}posts/".removeSuffix("/")
        // The caller's cache flag is passed through together with the "cart" cache context.
        return api.postJsonBody(
            url = postBaseUrl,
            jsonBody = request.toJsonString(),
            headers = mapOf("x-data-storytelling" to "false"),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(context = "cart"),
        )
    }

    suspend fun updatePost(request: UpdatePostRequest, id: String): String {
        // The client_type query is written into the URL string itself instead of being passed as a
        // parameter list.
        return api.patch(
            url = "${api.buildConfig.API_URL_V3}posts/$id?client_type=LTK",
            jsonBody = request.toJsonString(),
        )
    }

    suspend fun getPost(
        id: String,
        useCacheFeatureFlag: Boolean,
        forceRefresh: Boolean = false
    ): String {
        var params: MutableList<ApiGetQueryParameter> = mutableListOf()
        val postIncludes = listOf(
            Posts.Companion.Includes.PROFILES,
            Posts.Companion.Includes.PRODUCTS,
            Posts.Companion.Includes.PRODUCT_REFERENCES,
            Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS,
            Posts.Companion.Includes.MEDIA_OBJECTS,
            Posts.Companion.Includes.COVER_PHOTOS,
        )
        // Each include becomes its own "includes[]" entry, so the request carries six repeated
        // keys with one include key each.
        postIncludes.forEach {
            params.add(
                ApiGetQueryParameter(
                    key = "includes[]",
                    value = it.includeKey
                )
            )
        }

        // forceRefresh travels inside the "ltks" cache context, and the caller chooses both it and
        // the cache flag.
        return api.get(
            "${api.buildConfig.API_URL_V3}posts/$id",
            params,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks",
                forceRefresh = forceRefresh,
            ),
        )
    }

    // GET post_limits
    suspend fun getPostLimits(): String {
        // The endpoint is one of two fixed full URLs, chosen by IS_DEBUG, instead of being built
        // from API_URL_V3.
        val postsLimitUrl = if (api.buildConfig.IS_DEBUG) {
            "https://qa-api-gateway.example/api/ltk/v3/post_limits"
        } else {
            "https://api-gateway.example/api/ltk/v3/post_limits"
        }
        // The cache flag is off and forceRefresh is set, so no cached limits are requested.
        return api.get(
            url = postsLimitUrl,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks",
                forceRefresh = true,
            ),
        )
    }
}
