/*
 * Holds the signed-in user's account record and turns it into a JSON string and back with the
 * shared format. fromJsonString updates this instance in place, so holders of it see the change.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user's account record of the auth service (users/me).
 */
@Serializable
data class User(
    var id: String? = null,
    var email: String? = null,
    @SerialName("phone_number") var phoneNumber: String? = null,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    /** Decodes first, so malformed JSON leaves this object unchanged. */
    fun fromJsonString(jsonString: String) {
        val user = format.decodeFromString(serializer(), jsonString)
        // Each property is copied one by one. A property added to the class must be copied here
        // too.
        id = user.id
        email = user.email
        phoneNumber = user.phoneNumber
    }
}
