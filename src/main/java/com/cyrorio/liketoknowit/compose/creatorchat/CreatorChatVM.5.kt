package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import common.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import models.PostV3
import models.PostsV3Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

class CreatorChatVM : KoinComponent {

    companion object {
    }
    
    val messages: SnapshotStateList<ChatMessage> = mutableStateListOf()
    private val postsApi: Posts = get()
    private var nextToken: String? = null
    private var hasMorePages = false

    private suspend fun tryFallbackCommunityFromBroadProfilePosts() {
        Timber.w("Creator chat: no messages from typed community feed — trying broad v3/posts for profile")
        val json = try {
            withContext(Dispatchers.IO) {
                postsApi.fetchPostsFromV3PostsApi(
                    profileIds = listOf(profileId),
                    include = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COMMENT_COUNTS
                    ),
                    limit = 60,
                    outfitsFirst = false,
                    interestTaxonomyId = null,
                    interestTypeId = null,
                    freeShipping = false,
                    hideVideos = true
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Creator chat: broad profile posts fallback failed")
            // A failed fetch returns early and leaves the current messages untouched.
            return
        }
        val parsed = try {
            filterBlocked(format.decodeFromString(PostsV3Response.serializer(), json))
        } catch (_: Throwable) {
            null
        }
        val r = parsed
            ?: run {
                Timber.w("Creator chat: fallback decode PostsV3Response failed")
                return
            }
        val paragraphs = (r.posts?.filter { includeInCommunityFallback(it) } ?: emptyList()) +
            (r.ltks?.filter { includeInCommunityFallback(it) } ?: emptyList())
        // distinctBy keeps the first row per id, and posts are listed before ltks, so a post wins
        // over an ltk with the same id.
        val merged = paragraphs.distinctBy { it.id }
        if (merged.isEmpty()) {
            Timber.w("Creator chat: broad fetch had zero posts after community fallback filter (posts=${r.posts?.size} ltks=${r.ltks?.size})")
            return
        }
        Timber.d("Creator chat: fallback raw counts posts=%d ltks=%d merged=%d", r.posts?.size ?: 0, r.ltks?.size ?: 0, merged.size)
        // ltks is set to null because the merged list already holds them, so no row is mapped
        // twice.
        val rFiltered = r.copy(posts = merged.toMutableList(), ltks = null)
        val built = buildChatMessagesFromPostsV3Response(rFiltered)
        if (built.isEmpty()) {
            Timber.w("Creator chat: fallback mapped zero ChatMessages")
            return
        }
        // The list is snapshot state read by the UI, so it is replaced on the main thread, and
        // only once a non-empty result exists.
        withContext(Dispatchers.Main.immediate) {
            messages.clear()
            messages.addAll(built.distinctBy { it.id }.sortedBy { it.id })
            // A blank next token counts as no further page, the same as a missing one.
            nextToken = rFiltered.meta?.next?.takeIf { it.isNotBlank() }
            hasMorePages = nextToken != null
            setHasError(false)
            setErrorMessage(null)
            persistCommunityFeedCache()
            Timber.i("Creator chat: fallback applied %d messages", messages.size)
        }
    }

    /** Keeps posts whose type is missing, blank or community. */
    private fun includeInCommunityFallback(v: PostV3): Boolean {
        val t = v.type?.trim()?.lowercase()
        if (t.isNullOrBlank()) return true
        return t == "community"
    }

    private fun buildMediaObjectsMap(envelope: JsonObject): Map<String, MediaObjectInfo> {
        val map = mutableMapOf<String, MediaObjectInfo>()
        envelope["media_objects"]?.jsonArray?.forEach { mo ->
            ingestMediaJsonObject(map, mo.jsonObject)
        }
        // Compound documents keep media rows in "included"; JSON:API resources are flattened first
        envelope["included"]?.jsonArray?.forEach { inc ->
            val obj = inc.jsonObject
            val row = if (obj.containsKey("attributes")) flattenJsonApiResource(obj) else obj
            ingestMediaJsonObject(map, row)
        }
        return map
    }

    private fun ingestMediaJsonObject(map: MutableMap<String, MediaObjectInfo>, obj: JsonObject) {
        try {
            // toString on a string primitive keeps its quotes, so they are stripped; a numeric id
            // comes through as its digits.
            val id = obj["id"]?.toString()?.removeSurrounding("\"") ?: return
            fun str(el: kotlinx.serialization.json.JsonElement?): String? =
                el?.toString()?.removeSurrounding("\"")?.takeIf { it != "null" }
            val url = str(obj["media_cdn_url"])
                ?: str(obj["branded_media_cdn_url"])
                ?: str(obj["original_image_url"])
            val tp = obj["type_properties"]?.jsonObject
            // Only unquoted numbers parse; a quoted or missing size becomes 0.
            val width = tp?.get("width")?.toString()?.toIntOrNull() ?: 0
            val height = tp?.get("height")?.toString()?.toIntOrNull() ?: 0
            // Rows with no URL are dropped; a later row with the same id replaces an earlier one,
            // so "included" overrides "media_objects".
            if (url != null) map[id] = MediaObjectInfo(url, width, height)
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse media object")
        }
    }

}
