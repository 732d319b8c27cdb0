/*
 * Each public ...Json function delegates to an internal builder that returns a JsonObject, then
 * serializes it with toString, so the internal builders can be checked as structured objects. The
 * activity feed body takes its includes list and flags from allowNonVideo. The engagements body
 * derives its filters from videoOnly and always sends a fixed includes list.
 */
package api.posts

import common.format
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Builds JSON request bodies for the activity feed and consumer engagements endpoints.
 */
object WatchFeedRequestBodies {
    fun activityFeedRequestJson(
        interest: String?,
        geo: String?,
        latitude: Double?,
        longitude: Double?,
        seenPostIds: List<String>?,
        allowNonVideo: Boolean,
        contextJson: String?,
        limit: Int,
        next: String?,
    ): String {
        return activityFeedRequest(
            interest,
            geo,
            latitude,
            longitude,
            seenPostIds,
            allowNonVideo,
            contextJson,
            limit,
            next,
        ).toString()
    }

    internal fun activityFeedRequest(
        interest: String?,
        geo: String?,
        latitude: Double?,
        longitude: Double?,
        seenPostIds: List<String>?,
        allowNonVideo: Boolean,
        contextJson: String?,
        limit: Int,
        next: String?,
    ): JsonObject {
        // Starts with four base entries; allowNonVideo true appends three more in order, giving
        // seven.
        val includes = mutableListOf(
            "posts",
            "profiles",
            "media_objects",
            "attributes",
        )
        if (allowNonVideo) {
            includes.addAll(
                listOf(
                    "products",
                    "product_media_objects",
                    "mentions",
                )
            )
        }

        return buildJsonObject {
            // put with a null String writes JSON null, so the geo and interest keys are present
            // even when unset.
            put("geo", geo)
            put("interest", interest)
            // Coordinates are omitted when null and sent as strings, e.g. 40.5 becomes "40.5".
            if (latitude != null) {
                put("latitude", latitude.toString())
            }
            if (longitude != null) {
                put("longitude", longitude.toString())
            }
            // The key is always written; a null list yields an empty array.
            putJsonArray("seen_posts") {
                seenPostIds?.forEach { add(it) }
            }
            // Both flags carry the same value.
            put("allow_storytelling", allowNonVideo)
            put("allow_non_video", allowNonVideo)
            // The context is added only if the string is non-blank, parses, and is a JSON object;
            // blank input, malformed JSON or a top-level array is dropped without error.
            contextJson
                ?.takeIf { it.isNotBlank() }
                ?.let { cJ ->
                    runCatching { format.parseToJsonElement(cJ) }
                        .getOrNull()
                        ?.takeIf {
                            it is JsonObject
                        }
                        ?.let {
                            put("context", it)
                        }
                }
            put("limit", limit)
            // The next key is left out when next is null or empty, so the first page sends no
            // cursor.
            next
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    put("next", it)
                }
            putJsonArray("includes") {
                includes.forEach { add(it) }
            }
        }
    }

    fun consumerEngagementsRequestJson(
        entryPoint: String?,
        previousPoint: String?,
        seenPostIds: List<String>?,
        videoOnly: Boolean,
        limit: Int,
    ): String {
        return consumerEngagementsRequest(
            entryPoint,
            previousPoint,
            seenPostIds,
            videoOnly,
            limit,
        ).toString()
    }

    internal fun consumerEngagementsRequest(
        entryPoint: String?,
        previousPoint: String?,
        seenPostIds: List<String>?,
        videoOnly: Boolean,
        limit: Int
    ): JsonObject {
        return buildJsonObject {
            // entry_point is always written, as null if absent, while previous_point appears only
            // when non-null.
            put("context", buildJsonObject {
                put("entry_point", entryPoint)
                previousPoint?.let { put("previous_point", previousPoint) }
            })
            put("filters", buildJsonObject {
                // allow_storytelling is the inverse of videoOnly, e.g. videoOnly true gives
                // allow_storytelling false with styled_only and video_only true.
                put("allow_storytelling", !videoOnly)
                putJsonArray("seen_posts") {
                    seenPostIds?.forEach { add(it) }
                }
                put("styled_only", videoOnly)
                put("video_only", videoOnly)
            })
            // The seven includes are the same whatever videoOnly is.
            putJsonArray("includes") {
                listOf(
                    "attributes",
                    "posts",
                    "products",
                    "product_media_objects",
                    "profiles",
                    "media_objects",
                    "mentions",
                ).forEach {
                    add(it)
                }
            }
            put("limit", limit)
            // Previous engagements are sent with an empty posts array
            put("previous_engagements", buildJsonObject {
                putJsonArray("posts") {}
            })
        }
    }
}
