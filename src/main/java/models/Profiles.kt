/*
 * Wraps an optional profile list and converts itself to and from JSON through the shared format
 * instance.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class Profiles(
    var profiles: List<Profile>? = null
) : KoinComponent {
    /**
     *json string formatting method
     */
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     *Deserialization method
     */
    fun fromJsonString(jsonString: String) {
        // Decodes a temporary instance and copies only its profiles into this one.
        this.profiles = format.decodeFromString(serializer(), jsonString).profiles
    }
}
