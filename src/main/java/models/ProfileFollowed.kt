/*
 * Models a followed profile with an optional follow date and origin. It is serialized under
 * snake_case JSON keys through the shared format instance.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class ProfileFollowed(
    @SerialName("profile_id") var profileId: String,
    @SerialName("date_followed") var dateFollowed: String? = null,
    @SerialName("follow_origin") var followOrigin: String? = null,
) : KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a separate instance, then copies all three fields onto this one, so callers
     * keep their reference. Absent optional keys become null.
     */
    fun fromJsonString(jsonString: String) {
        val decodedObject = format.decodeFromString(serializer(), jsonString)
        this.profileId = decodedObject.profileId
        this.dateFollowed = decodedObject.dateFollowed
        this.followOrigin = decodedObject.followOrigin
    }
}
