/*
 * Holds one wish collection as a mutable serializable record and converts it to and from JSON
 * through the shared format instance. Encoding serializes the whole object, while decoding
 * overwrites this same instance field by field instead of returning a new one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

/**
 * Every property is nullable and has a default, so a key missing from the JSON takes that default,
 * while an explicit JSON null stores null.
 */
@Serializable
data class WishCollection(
    var id: String? = "",
    var name: String? = "",
    @SerialName("display_name") var displayName: String? = "",
    @SerialName("wishes_count") var wishesCount: Int? = 0,

    @SerialName("shared_by_me") var sharedByMe: Boolean? = false,
    @SerialName("share_hash") var shareHash: String? = "",
    @SerialName("shared_collection_id") var sharedCollectionId: String? = "",
    @SerialName("shared_user_id") var sharedUserId: String? = "",

    @SerialName("created_at") var createdAt: String? = "",
    @SerialName("updated_at") var updatedAt: String? = "",
) : WithMeta(), KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Decodes into a temporary instance, then copies its ten constructor properties onto this
        // one, so holders of this reference see the new values.
        format.decodeFromString<WishCollection>(jsonString).let {
            id = it.id
            name = it.name
            displayName = it.displayName
            wishesCount = it.wishesCount
            sharedByMe = it.sharedByMe
            shareHash = it.shareHash
            sharedCollectionId = it.sharedCollectionId
            sharedUserId = it.sharedUserId
            createdAt = it.createdAt
            updatedAt = it.updatedAt
        }
    }
}
