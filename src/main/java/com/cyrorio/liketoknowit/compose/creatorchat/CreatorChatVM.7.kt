package com.cyrorio.liketoknowit.compose.creatorchat

import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import common.getFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import models.PostsV3Response
import models.createpost.response.CreatePostResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

internal class CreatorChatVM : KoinComponent {

    companion object

    /** Parses the feed off the main thread, then applies the result on the main dispatcher. */
    private suspend fun parseAndAddMessages(response: String, clearExisting: Boolean) {
        // runCatching runs inside the worker context so a parse failure comes back as a Result and
        // still reaches applyParsedMessages on the main dispatcher.
        val parsed = withContext(Dispatchers.Default) {
            runCatching { parseCommunityFeedPayload(response) }
        }
        withContext(Dispatchers.Main.immediate) {
            applyParsedMessages(parsed, clearExisting)
        }
    }

    private fun decodeChatMessageFromGetPost(json: String): ChatMessage? {
        // The typed decode is tried first. A decode failure, a non-community type or a blank id
        // all fall through to the raw JSON envelope parse below.
        runCatching { CreatePostResponse.decodeFlexible(json) }.getOrNull()?.let { resp ->
            chatMessageFromCreatePostResponse(resp)?.let { msg ->
                Timber.d("decodeChatMessageFromGetPost: typed CreatePostResponse for post ${msg.id}")
                return msg
            }
        }
        return try {
            val root = getFormat().parseToJsonElement(json).jsonObject
            val mediaMap = buildMediaObjectsMap(root)
            val commentCountsMap = buildCommentCountsMap(root)
            val postObj = extractPostObject(root)
            if (postObj == null) {
                Timber.w("decodeChatMessageFromGetPost: no post/ltk/posts in envelope")
                null
            } else {
                chatMessageFromPostJson(postObj, mediaMap, commentCountsMap)
            }
        } catch (e: Exception) {
            Timber.w(e, "decodeChatMessageFromGetPost: JSON envelope parse failed")
            null
        }
    }

    /**
     * Prefer typed [CreatePostResponse] when `post.type` is `community` or absent.
     * Takes the CDN URL from the response's media objects.
     */
    private fun chatMessageFromCreatePostResponse(response: CreatePostResponse): ChatMessage? {
        val post = response.post ?: response.ltk ?: return null
        val type = post.type
        // Only an absent, blank or "community" type (any case) is accepted here; any other type
        // returns null.
        if (!type.isNullOrBlank() && !type.equals("community", ignoreCase = true)) return null
        if (post.id.isBlank()) return null

        // Null and blank ids are dropped, and this same list becomes productIds.
        val ids = post.mediaObjectIds?.mapNotNull { it.takeUnless { id -> id.isNullOrBlank() } }.orEmpty()
        val allMedia = response.mediaObjects.orEmpty()
        // The first media id picks the media object; if it matches nothing, or there are no ids,
        // the first media object is used instead.
        val targetObj = ids.firstOrNull()?.let { id ->
            allMedia.firstOrNull { it.id == id } ?: allMedia.firstOrNull()
        } ?: allMedia.firstOrNull()
        val isVideo = targetObj?.type.equals("video", ignoreCase = true)
        // CDN URLs are tried in order: media, then branded, then passthrough. Blank entries are
        // skipped.
        val mediaUrl = sequenceOf(
            targetObj?.mediaCdnUrl,
            targetObj?.brandedMediaCdnUrl,
            targetObj?.passthroughMediaCdnUrl
        ).firstOrNull { !it.isNullOrBlank() }
        // Width and height are 0 when there is no media object or no typeProperties.
        val width = targetObj?.typeProperties?.width ?: 0
        val height = targetObj?.typeProperties?.height ?: 0
        val publishedAt = post.publishedAt ?: post.updatedAt ?: post.createdAt
        val videoMediaObjectId = if (isVideo) targetObj?.id else null

        return ChatMessage(
            id = post.id,
            caption = post.caption,
            profileId = post.profileId,
            publishedAt = publishedAt,
            mediaUrl = mediaUrl,
            width = width,
            height = height,
            videoMediaObjectId = videoMediaObjectId,
            permalink = post.shareUrl,
            productIds = ids,
            commentCount = 0
        )
    }

    /**
     * Decodes community items via [PostsV3Response], falling back to manual JSON passes per root
     * (including `meta.next` for paging).
     */
    private fun parseCommunityFeedPayload(json: String): ParsedCommunityFeedPage {
        val root = normalizeCommunityPostsResponseRoot(getFormat().parseToJsonElement(json).jsonObject)
        val typedResult: PostsV3Response? = runCatching {
            filterBlocked(
                getFormat().decodeFromJsonElement(
                    PostsV3Response.serializer(),
                    jsonObjectTargetForPostsV3Decode(root),
                ),
            )
        }.onFailure { e ->
            Timber.w(e, "Creator chat: PostsV3Response decode failed; using manual JSON parse")
        }.getOrNull()
        val mappedFromTyped = typedResult?.let { buildChatMessagesFromPostsV3Response(it) }.orEmpty()

        val manualPasses = responsePayloadObjects(root)
        val mediaMap = manualPasses.mergeMediaMaps()
        val commentCountsMap = manualPasses.mergeCommentMaps()
        // Pass order: the first pass with a non-empty posts/ltks array, then the first with either
        // array present, then the root. It is only used to locate meta.
        val payloadRoot = manualPasses.firstOrNull { passRoot ->
            val arr = passRoot["posts"]?.jsonArray ?: passRoot["ltks"]?.jsonArray
            arr?.isNotEmpty() == true
        } ?: manualPasses.firstOrNull { passRoot ->
            (passRoot["posts"]?.jsonArray ?: passRoot["ltks"]?.jsonArray) != null
        } ?: root

        val seenPostIds = HashSet<String>()
        val postJsons = ArrayList<JsonObject>()
        // Posts are deduplicated by id across all passes, and the first occurrence wins. A missing
        // or blank id skips the item.
        for (root in manualPasses) {
            val arr = root["posts"]?.jsonArray ?: root["ltks"]?.jsonArray ?: continue
            for (el in arr) {
                val obj = el.jsonObject
                val pid = obj.optJsonString("id") ?: continue
                if (pid.isBlank()) continue
                if (!seenPostIds.add(pid)) continue
                postJsons.add(obj)
            }
        }
        val fromManual = mutableListOf<ChatMessage>()
        for (postObj in postJsons) {
            chatMessageFromPostJson(postObj, mediaMap, commentCountsMap)?.let { fromManual.add(it) }
        }
        val manualCount = fromManual.size
        // Typed results replace manual ones entirely whenever any exist. The manual count is still
        // reported.
        val chosen = mappedFromTyped.ifEmpty { fromManual }
        val typedNext = typedResult
            ?.meta?.next
            ?.takeIf { it.isNotBlank() }
        val metaObj = payloadRoot["meta"]?.jsonObject
            ?: manualPasses.asSequence()
                .mapNotNull { it["meta"]?.jsonObject }
                .firstOrNull()
        // toString keeps the JSON quotes, so they are stripped; a JSON null prints as "null" and
        // is dropped.
        val manualNext = metaObj?.get("next")
            ?.toString()
            ?.removeSurrounding("\"")
            ?.takeIf { it != "null" }
        val nextUrlFromMeta = typedNext ?: manualNext
        val nextUrlNormalized = nextUrlFromMeta

        // distinctBy keeps the first message per id before sorting by publishedAt.
        val messages = chosen
            .asSequence()
            .filter { it.id.isNotBlank() }
            .distinctBy { it.id }
            .sortedBy { it.publishedAt }
            .toList()
        return ParsedCommunityFeedPage(
            messages = messages,
            nextUrl = nextUrlNormalized,
            typedDecodedCount = mappedFromTyped.size,
            manualDecodedCount = manualCount
        )
    }

}
