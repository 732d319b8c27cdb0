/*
 * Holds a follower record that round-trips through JSON using the shared format, mapping
 * snake_case keys to the Kotlin properties.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class Follower(
	var id: String = "",

	@JvmField @SerialName("date_followed") var dateFollowed: String? = null,
	@JvmField @SerialName("profile_id") var profileId: String? = null,
	@JvmField @SerialName("user_id") var userId: String? = null,

	@JvmField var subscribed: Boolean? = null

) : WithMeta(), KoinComponent {


	fun toJsonString(): String {
		return format.encodeToString(serializer(), this)
	}

	/**
	 * Decodes into a temporary Follower, then copies four fields onto this instance, so subscribed
	 * keeps its current value.
	 */
	fun fromJsonString(jsonString: String)  {
		val follower: Follower = format.decodeFromString(serializer(), jsonString)
		dateFollowed = follower.dateFollowed
		id = follower.id
		profileId = follower.profileId
		userId = follower.userId
	}


}
