/*
 * Turns raw connection JSON into a ConsumerV1ConnectionPage and falls back to an empty page on any
 * failure. parseConnectionPage tries the root object first, then its "data" object. pageFromObject
 * takes the first recognised array, keeps only object elements that yield a profile, and reads the
 * cursor and total from "meta".
 */
package models.brands.response.follows

import common.getFormat
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import models.brands.response.profiles.ConsumerProfile

/**
 * Lenient parser for consumer v1 connection responses (`nodes`/`items`/`follows`/`followers`, `meta`).
 */
object ConsumerV1ConnectionsResponse {
    /**
     * Returned for blank input, parse failures, or when neither the root nor "data" holds a node
     * array.
     */
    private val EMPTY = ConsumerV1ConnectionPage(
        nodes = emptyList(),
        nextCursor = null,
        total = null,
    )

    fun parseConnectionPage(json: String?): ConsumerV1ConnectionPage {
        if (json.isNullOrBlank()) return EMPTY
        return try {
            val root = getFormat().parseToJsonElement(json).jsonObject
            // For {"data":{"items":[...]}}, the root has no array key, so the page built from
            // "data" is used.
            pageFromObject(root) ?: root["data"]?.jsonObject?.let { pageFromObject(it) } ?: EMPTY
        } catch (_: Exception) {
            EMPTY
        }
    }

    private fun pageFromObject(obj: JsonObject): ConsumerV1ConnectionPage? {
        val arr = nodeArray(obj) ?: return null
        val nodes = arr.mapNotNull { it as? JsonObject }.mapNotNull { toConsumerProfile(it) }
        val meta = obj["meta"]?.jsonObject
        // A blank or missing "next" becomes null; a non-numeric "total" also becomes null.
        val next = meta?.get("next")?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
        val total = meta?.get("total")?.jsonPrimitive?.contentOrNull?.toIntOrNull()
        return ConsumerV1ConnectionPage(nodes = nodes, nextCursor = next, total = total)
    }

    /**
     * Key order sets precedence: if both "nodes" and "items" exist, "nodes" wins.
     */
    private fun nodeArray(obj: JsonObject): JsonArray? {
        obj["nodes"]?.let { return it.jsonArray }
        obj["items"]?.let { return it.jsonArray }
        obj["follows"]?.let { return it.jsonArray }
        obj["followers"]?.let { return it.jsonArray }
        return null
    }

    private fun toConsumerProfile(jsonObject: JsonObject): ConsumerProfile? {
        val idRaw = stringOr(jsonObject, "id")?.takeIf { it.isNotBlank() }
        val profileIdRaw = stringOr(jsonObject, "profile_id")?.takeIf { it.isNotBlank() }
        val userIdRaw = stringOr(jsonObject, "user_id")?.takeIf { it.isNotBlank() }
        // A node with none of the three ids is dropped.
        val id = idRaw ?: profileIdRaw ?: userIdRaw
        if (id == null) return null
        val avatar = stringOr(jsonObject, "avatar_url")
        val displayName = stringOr(jsonObject, "display_name")
        // The first non-blank value wins: with no "name" and a "full_name" of "Ann", the username
        // is "Ann".
        val username = listOf(
            stringOr(jsonObject, "name"),
            stringOr(jsonObject, "full_name"),
            stringOr(jsonObject, "blog_name"),
        ).firstOrNull { !it.isNullOrBlank() }
        return ConsumerProfile(
            avatarUrl = avatar,
            displayName = displayName,
            username = username,
            profileId = profileIdRaw,
            id = idRaw,
            userId = userIdRaw,
        )
    }

    /**
     * An object or array value makes jsonPrimitive throw, which empties the whole page through the
     * catch in parseConnectionPage.
     */
    private fun stringOr(jsonObject: JsonObject, key: String): String? =
        jsonObject[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
}
