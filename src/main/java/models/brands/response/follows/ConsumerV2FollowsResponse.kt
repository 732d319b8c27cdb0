/*
 * Turns a follows or followers JSON body into a ConsumerV2ConnectionPage of ordered ids, an
 * optional paging cursor and any embedded profiles. The body is first read as a loose JSON tree,
 * looking for an entry array at the root or under "data". Only when no such array is found, or
 * tree parsing throws, does it fall back to typed decoding of this class. Entries may be bare id
 * strings or objects whose id comes from a ranked list of keys. Any parse failure ends in an empty
 * page, not an exception.
 */
package models.brands.response.follows

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import models.brands.response.profiles.ConsumerProfile

/**
 * Both lists default to null, so in the fallback path a body carrying only one of them, or
 * neither, still decodes.
 */
@Serializable
data class ConsumerV2FollowsResponse(
    val follows: List<ConsumerV2FollowEntry>? = null,
    val followers: List<ConsumerV2FollowEntry>? = null,
) {
    companion object {
        /**
         * Keeps just the page's ids; the cursor and profiles are dropped.
         */
        fun orderedFollowedUserIds(json: String?): List<String> =
            parseConnectionPage(json).ids

        fun parseConnectionPage(json: String?): ConsumerV2ConnectionPage {
            if (json.isNullOrBlank()) {
                return ConsumerV2ConnectionPage(emptyList(), null, emptyList())
            }
            // The tree path returns a page whenever an entry array exists, even an empty one, so
            // the typed decode below runs only when no array is found or tree parsing throws.
            parseConnectionPageFromTree(json)?.let { return it }
            return try {
                val r = format.decodeFromString(serializer(), json)
                // Follows come before followers; this path never yields a cursor or profiles.
                val entries = (r.follows.orEmpty() + r.followers.orEmpty())
                val ids = entries.mapNotNull { it.resolvedId() }
                ConsumerV2ConnectionPage(ids, null, emptyList())
            } catch (e: Exception) {
                ConsumerV2ConnectionPage(emptyList(), null, emptyList())
            }
        }

        private fun parseConnectionPageFromTree(json: String): ConsumerV2ConnectionPage? {
            return try {
                val root = format.parseToJsonElement(json).jsonObject
                // Root keys are checked before "data"; a root that is not an object throws and
                // becomes null here.
                pageFromObject(root) ?: (root["data"] as? JsonObject)?.let { pageFromObject(it) }
            } catch (e: Exception) {
                null
            }
        }

        private fun pageFromObject(obj: JsonObject): ConsumerV2ConnectionPage? {
            val arr = connectionEntryArray(obj) ?: return null
            val ids = extractOrderedIds(arr)
            val cursor = connectionCursor(obj, ids.size)
            return ConsumerV2ConnectionPage(ids, cursor, parseEmbeddedProfiles(obj))
        }

        /**
         * The first key present wins, even if its array is empty; a key holding a non-array
         * throws, which sends the whole parse to the typed fallback.
         */
        private fun connectionEntryArray(obj: JsonObject): JsonArray? =
            obj["nodes"]?.jsonArray
                ?: obj["follows"]?.jsonArray
                ?: obj["followers"]?.jsonArray
                ?: obj["items"]?.jsonArray

        /**
         * A missing or non-numeric limit counts as 50. Example: limit 20 with num_results 7 gives
         * null, since a short page is taken as the last one; num_results 20 with next_url
         * "/f?before_id=abc" gives "abc".
         */
        private fun connectionCursor(root: JsonObject, idsCount: Int): String? {
            val meta = root["meta"]?.jsonObject ?: return null
            val limit = meta["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 50
            val numResults = meta["num_results"]?.jsonPrimitive?.content?.toIntOrNull()
            if (idsCount == 0) return null
            if (numResults != null && numResults < limit) return null

            val nextUrl = meta["next_url"]?.jsonPrimitive?.content
            if (nextUrl != null) {
                val before = extractQueryParam(nextUrl, "before_id")?.takeIf { it.isNotBlank() }
                if (before != null) return before
            }
            // After next_url, the order is meta before_id, then last_id, then next.
            meta["before_id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }?.let { return it }
            val lastId = meta["last_id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
            if (lastId != null && (numResults == null || numResults >= limit)) return lastId
            return meta["next"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
        }

        private fun extractQueryParam(url: String, name: String): String? {
            // The value is returned raw, not URL-decoded: "/f?a=1&before_id=42#top" gives "42",
            // while "before_id=" with nothing after it gives null.
            val query = url.substringAfter('?', "").substringBefore('#')
            if (query.isEmpty()) return null
            val prefix = "$name="
            return query.split('&').firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix)?.takeIf { it.isNotEmpty() }
        }

        private fun parseEmbeddedProfiles(obj: JsonObject): List<ConsumerProfile> {
            val arr = obj["profiles"]?.jsonArray ?: return emptyList()
            // Entries that are not objects, or that lack a non-blank id, are skipped.
            return arr.mapNotNull { el ->
                val p = el as? JsonObject ?: return@mapNotNull null
                val id = p["id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val rsAccountId = p["rs_account_id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
                ConsumerProfile(
                    id = id,
                    avatarImage = p["avatar_url"]?.jsonPrimitive?.contentOrNull,
                    blogName = p["display_name"]?.jsonPrimitive?.contentOrNull,
                    fullName = listOf(
                        p["full_name"]?.jsonPrimitive?.contentOrNull,
                        p["blog_name"]?.jsonPrimitive?.contentOrNull,
                    ).firstOrNull { !it.isNullOrBlank() },
                    userId = p["user_id"]?.jsonPrimitive?.contentOrNull ?: rsAccountId,
                )
            }
        }

        /**
         * Array order is kept; bare primitives count as ids if non-blank, and nested arrays are
         * dropped.
         */
        private fun extractOrderedIds(arr: JsonArray): List<String> =
            arr.mapNotNull { el ->
                when (el) {
                    is JsonPrimitive -> el.contentOrNull?.takeIf { it.isNotBlank() }
                    is JsonObject -> resolvedEntryId(el)
                    else -> null
                }
            }

        /** First non-blank, non-boolean value among the id keys, checked in this order. */
        private fun resolvedEntryId(obj: JsonObject): String? {
            for (key in listOf(
                "profile_id",
                "followed_profile_id",
                "followed_user_id",
                "user_id",
                "id",
            )) {
                // A key holding an object or array throws here instead of being skipped.
                val prim = obj[key]?.jsonPrimitive ?: continue
                // Example: {"profile_id": true, "id": "7"} gives "7"; numbers come back as their
                // text.
                if (prim.booleanOrNull != null) continue
                val content = prim.contentOrNull ?: continue
                if (content.isNotBlank()) return content
            }
            return null
        }
    }
}
