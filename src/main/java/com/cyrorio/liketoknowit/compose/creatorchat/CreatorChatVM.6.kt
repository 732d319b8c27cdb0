package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import models.MediaObject
import models.PostV3
import models.PostsV3Response
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorChatVM : KoinComponent {

    /**
     * Flattens JSON:API `{ "type", "id", "attributes": { ... } }` into one object with `id` + attribute fields.
     * No-op if `attributes` or `id` is missing.
     */
    private fun flattenJsonApiResource(resource: JsonObject): JsonObject {
        // Without both `attributes` and `id` the resource is returned as is. `id` is put first, so
        // an `id` inside attributes overwrites it, and the top-level `type` overwrites any
        // attribute `type`. For example, {"type":"post","id":"7","attributes":{"caption":"x"}}
        // becomes {"id":"7","caption":"x","type":"post"}.
        val attrs = resource["attributes"]?.jsonObject ?: return resource
        val id = resource["id"]?.jsonPrimitive?.content ?: return resource
        return buildJsonObject {
            put("id", JsonPrimitive(id))
            attrs.forEach { (k, v) -> put(k, v) }
            resource["type"]?.let { put("type", it) }
        }
    }

    /** Moves a non-empty `data` array to `posts` (flattening JSON:API rows) when `posts` is missing or empty. */
    private fun normalizeCommunityPostsResponseRoot(root: JsonObject): JsonObject {
        // `jsonArray` throws if `posts` is present but not an array; an empty array falls through
        // to the `data` check.
        val postsArr = root["posts"]?.jsonArray
        if (postsArr != null && postsArr.isNotEmpty()) return root
        val dataArr = root["data"] as? JsonArray ?: return root
        if (dataArr.isEmpty()) return root
        val first = dataArr.firstOrNull()?.jsonObject ?: return root
        // Only the first row is inspected; if it has `attributes`, every row is flattened, and
        // `jsonObject` throws on any row that is not an object.
        val needsNestedFlatten = first.containsKey("attributes")
        val newList =
            if (needsNestedFlatten) {
                JsonArray(dataArr.map { flattenJsonApiResource(it.jsonObject) })
            } else {
                dataArr
            }
        // The result keeps every other root key, drops `data`, and replaces `posts`.
        return buildJsonObject {
            root.forEach { (key, value) ->
                if (key != "data") put(key, value)
            }
            put("posts", newList)
        }
    }

    private fun JsonObject.optJsonString(key: String): String? =
        (this[key] as? JsonPrimitive)?.content

    private fun extractPostObject(envelope: JsonObject): JsonObject? {
        // The order is `post`, then `ltk`, then the first entry of `posts`.
        val post = envelope["post"]?.jsonObject
        if (post != null) return post
        
        val ltk = envelope["ltk"]?.jsonObject
        if (ltk != null) return ltk
        
        val posts = envelope["posts"]?.jsonArray
        if (posts != null) {
            val firstPost = posts.firstOrNull()?.jsonObject
            if (firstPost != null) return firstPost
        }
        
        return null
    }

    // Build map of comment counts from API response
    private fun buildCommentCountsMap(envelope: JsonObject): Map<String, Int> {
        val map = mutableMapOf<String, Int>()
        val commentCounts = envelope["comment_counts"]?.jsonArray
        if (commentCounts != null) {
            commentCounts.forEach { elem ->
                try {
                    val obj = elem.jsonObject
                    // A string `JsonPrimitive` prints with its quotes, so they are stripped; a
                    // numeric id keeps its digits. This makes 12 and "12" the same key.
                    val postIdRaw = obj["post_id"]?.toString()?.removeSurrounding("\"") ?: return@forEach
                    // A count sent as a JSON number parses; anything else, including null or a
                    // quoted number, yields 0.
                    val countRaw = obj["comment_count"]?.toString()?.toIntOrNull() ?: 0
                    map[postIdRaw] = countRaw
                } catch (e: Exception) {
                    // A bad element is logged and skipped; the remaining elements are still read.
                    Timber.w(e, "Failed to parse comment count")
                }
            }
        }
        return map
    }

    /** Top-level envelope first, then nested `data`. */
    private fun responsePayloadObjects(envelope: JsonObject): List<JsonObject> =
        listOfNotNull(envelope, envelope["data"]?.jsonObject)

    /** Prefer `data` when it looks like a Posts-v3 document (`posts`, `ltks`, `meta`, `profiles`, `media_objects` or `comment_counts`). */
    private fun jsonObjectTargetForPostsV3Decode(envelope: JsonObject): JsonObject {
        val inner = envelope["data"]?.jsonObject ?: return envelope
        if (inner.containsKey("posts") ||
            inner.containsKey("ltks") ||
            inner.containsKey("meta") ||
            inner.containsKey("profiles") ||
            inner.containsKey("media_objects") ||
            inner.containsKey("comment_counts")
        ) {
            return inner
        }
        return envelope
    }

    private fun buildChatMessagesFromPostsV3Response(r: PostsV3Response): List<ChatMessage> {
        val mediaById: Map<String, MediaObject> =
            (r.mediaObjects ?: emptyList())
                .mapNotNull { mo ->
                    val id = mo.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    id to mo
                }.toMap()
        val commentCountByPost: Map<String, Int> =
            (r.commentCounts ?: emptyList()).associate { (it.postId ?: "") to (it.commentCount ?: 0) }
        val postsOrdered: List<PostV3> =
            ((r.posts ?: emptyList<PostV3>()).filterNotNull() + (r.ltks ?: emptyList<PostV3>()).filterNotNull())
                .distinctBy { it.id }
        return postsOrdered.mapNotNull { p ->
            chatMessageFromTypedPost(p, mediaById, commentCountByPost)
        }
    }

    private fun chatMessageFromTypedPost(
        post: PostV3,
        mediaById: Map<String, MediaObject>,
        commentCountsByPostId: Map<String, Int>,
    ): ChatMessage? {
        // A null or blank type counts as community.
        if (!post.type.isNullOrBlank() && !post.type.equals("community", ignoreCase = true)) return null
        if (post.id.isBlank()) return null
        val mediaIds =
            (post.mediaObjectIds ?: emptyList())
                .mapNotNull { s -> s?.takeIf { it.isNotBlank() } }
        val primaryId = mediaIds.firstOrNull()
        val mo = primaryId?.let { mediaById[it] }
        val resolvedUrl =
            sequenceOf(
                mo?.mediaCdnUrl,
                mo?.brandedMediaCdnUrl,
                mo?.passthroughMediaCdnUrl,
                post.heroImage,
            ).firstOrNull { !it.isNullOrBlank() }
        // `mo?.type` may be null, so only an explicit "video" type sets `videoMediaId`.
        val isVideo = mo?.type?.equals("video", ignoreCase = true) == true
        val dims = mo?.typeProperties
        return ChatMessage(
            id = post.id,
            caption = post.caption,
            profileId = post.profileId,
            publishedAt = post.publishedAt ?: post.updatedAt ?: post.createdAt,
            resolvedUrl,
            dims?.width ?: 0,
            dims?.height ?: 0,
            videoMediaId = if (isVideo) mo?.id else null,
            shareUrl = post.shareUrl,
            mediaObjectIds = mediaIds,
            commentCount = commentCountsByPostId[post.id] ?: 0,
        )
    }

    // Merge media maps from multiple post objects
    private fun List<JsonObject>.mergeMediaMaps(): Map<String, MediaObjectInfo> {
        var merged = emptyMap<String, MediaObjectInfo>()
        // `+` lets later maps overwrite earlier ones on a shared media id.
        forEach { merged = merged + buildMediaObjectsMap(it) }
        return merged
    }

    // Merge comment count maps from multiple post objects
    private fun List<JsonObject>.mergeCommentMaps(): Map<String, Int> {
        var merged = emptyMap<String, Int>()
        // Later maps win on a shared post id.
        forEach { merged = merged + buildCommentCountsMap(it) }
        return merged
    }

    private fun chatMessageFromPostJson(
        postObj: JsonObject,
        mediaObjectsMap: Map<String, MediaObjectInfo>,
        commentCountsMap: Map<String, Int>,
    ): ChatMessage? {
        return try {
            // Only "community" posts (or untyped ones) are shown; other post types are skipped.
            val postType = postObj.optJsonString("type")?.takeIf { it.isNotBlank() }
            if (postType != null && !postType.equals("community", ignoreCase = true)) return null

            // `ifBlank { return null }` returns from the whole function, not just the lambda, so a
            // missing or blank id yields no message.
            val pid = postObj.optJsonString("id").orEmpty().ifBlank { return null }
            val mediaIdArray = postObj["media_object_ids"]?.jsonArray
            val mediaIds =
                mediaIdArray?.mapNotNull { elem ->
                    (elem as? JsonPrimitive)?.contentOrNull?.takeIf { it != "null" && it.isNotBlank() }
                } ?: emptyList()

            // Look up actual media from MediaObjects (includes dimensions)
            val mediaId = mediaIds.firstOrNull()
            val mediaInfo = mediaId?.let { mediaObjectsMap[it] }
            // JSON null is a `JsonPrimitive` whose content is "null", so this check drops it.
            val heroImageStr = postObj.optJsonString("hero_image")?.takeIf { it != "null" }
            
            // Prefer the MediaObjects URL, then the media_objects array in post JSON, then hero_image
            val mediaObjectsArray = postObj["media_objects"]?.jsonArray
            val firstMediaObj = mediaObjectsArray?.firstOrNull()?.jsonObject
            val mediaCdnUrlFromPost = firstMediaObj?.optJsonString("media_cdn_url")?.takeIf { it.isNotBlank() && it != "null" }
            val brandedMediaUrlFromPost = firstMediaObj?.optJsonString("branded_media_cdn_url")?.takeIf { it.isNotBlank() && it != "null" }
            val mediaUrl = mediaInfo?.url
                ?: mediaCdnUrlFromPost 
                ?: brandedMediaUrlFromPost 
                ?: heroImageStr
            
            // Prefer actual media dimensions from MediaObjects, fallback to hero_image dimensions
            val width = mediaInfo?.width ?: postObj.optJsonString("hero_image_width")?.toIntOrNull() ?: 0
            val height = mediaInfo?.height ?: postObj.optJsonString("hero_image_height")?.toIntOrNull() ?: 0

            // Store video_media_id if present
            val videoMediaId = postObj.optJsonString("video_media_id")?.takeIf { it != "null" }
            val shareUrl = postObj.optJsonString("share_url")?.takeIf { it != "null" }
            
            // Get comment count from the comment counts map
            val commentCount = commentCountsMap[pid] ?: 0

            ChatMessage(
                id = pid,
                caption = postObj.optJsonString("caption"),
                profileId = postObj.optJsonString("profile_id"),
                publishedAt = postObj.optJsonString("published_at"),
                mediaUrl,
                width,
                height,
                videoMediaId = videoMediaId,
                shareUrl = shareUrl,
                mediaObjectIds = mediaIds,
                commentCount = commentCount,
            )
        } catch (e: Exception) {
            // Any structural mismatch, such as `media_object_ids` not being an array, drops only
            // this post.
            Timber.w(e, "Failed to parse chat message")
            null
        }
    }

}
