/*
 * Holds one activity record (post, profile, publish time and repost details) and converts it to
 * and from JSON with the format from getFormat. Decoding overwrites this instance's fields in
 * place instead of returning a new object.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Activity(
    @SerialName("id")
    var id: String? = "",
    @SerialName("post_id")
    var postId: String? = "",
    @SerialName("profile_id")
    var profileId: String? = "",
    @SerialName("published_at")
    var publishedAt: String? = "",
    @SerialName("reposted_by_type")
    var repostedByType: String? = "",
    @SerialName("reposted_by")
    var repostedBy: String? = "",
    @SerialName("reposted_at")
    var repostedAt: String? = ""
) {
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    /**
     * Decodes into a temporary instance, then copies every field, so a key absent from the JSON
     * resets that field to its default "" rather than keeping its earlier value.
     */
    fun fromJsonString(jsonString: String) {
        val obj = getFormat().decodeFromString(serializer(), jsonString)

        this.id = obj.id
        this.postId = obj.postId
        this.profileId = obj.profileId
        this.publishedAt = obj.publishedAt
        this.repostedByType = obj.repostedByType
        this.repostedBy = obj.repostedBy
        this.repostedAt = obj.repostedAt
    }
}
