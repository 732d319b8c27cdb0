/*
 * Turns a JSON payload of activities, posts, media, mentions, profiles, products and comment
 * counts into one object. fromJson parses the text to a tree, picks either the top-level object or
 * its nested "data" object as the root, then decodes that root with the shared format from
 * getFormat.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Every list falls back to an empty list when its key is absent, while meta has no default.
 */
@Serializable
data class ActivitiesResponse(
    val activities: List<Activity>? = emptyList(),
    val posts: List<PostV3>? = emptyList(),
    @SerialName("media_objects")
    val mediaObjects: List<MediaObject>? = emptyList(),
    val mentions: List<PostMention>? = emptyList(),
    val profiles: List<Profile>? = emptyList(),
    val products: List<Product>? = emptyList(),
    @SerialName("comment_counts")
    val commentCounts: List<ActivityCommentCount>? = emptyList(),
    val meta: Meta?
) {
    companion object {
        /**
         * Parses the response, unwrapping a "data" object when it holds the response fields.
         * Returns null for blank input or on any parse failure.
         */
        fun fromJson(jsonString: String): ActivitiesResponse? {
            if (jsonString.isBlank()) return null
            return try {
                val jsonElement = getFormat().parseToJsonElement(jsonString)
                val root: JsonElement = if (jsonElement is JsonObject) {
                    val dataObj = jsonElement["data"]
                    // Only these five keys trigger unwrapping, so {"data":{"posts":[]}} decodes
                    // the inner object, but {"data":{"mentions":[]}} leaves the outer object as
                    // root.
                    if (dataObj is JsonObject && (
                            dataObj.containsKey("posts") ||
                                    dataObj.containsKey("activities") ||
                                    dataObj.containsKey("media_objects") ||
                                    dataObj.containsKey("profiles") ||
                                    dataObj.containsKey("meta")
                        )
                    ) {
                        dataObj
                    } else {
                        jsonElement
                    }
                } else {
                    // An array or primitive root reaches decoding unchanged, where it cannot match
                    // the object shape and ends in the null from the catch.
                    jsonElement
                }
                getFormat().decodeFromJsonElement(serializer(), root)
            } catch (e: Exception) {
                null
            }
        }
    }
}
