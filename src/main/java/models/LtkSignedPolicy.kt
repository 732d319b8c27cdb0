/*
 * Holds three nullable flags, tos, privacy and cookie, each defaulting to false, and converts them
 * to and from JSON with the shared format instance.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class LtkSignedPolicy(
    var tos: Boolean? = false,
    var privacy: Boolean? = false,
    var cookie: Boolean? = false
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Decodes into a temporary object, then overwrites all three fields, so this instance
        // changes in place.
        val data = format.decodeFromString<LtkSignedPolicy>(jsonString)
        tos = data.tos
        privacy = data.privacy
        cookie = data.cookie
    }
}
