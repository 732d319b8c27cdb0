/*
 * Wraps an optional list of media objects and converts it to and from JSON through the shared
 * format.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class MediaObjects(
    var mediaObject: List<MediaObject>? = null,
) : KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        val userSideLoad: MediaObjects = format.decodeFromString(jsonString)

        // A key missing from the JSON decodes as null and overwrites the current list.
        this.mediaObject = userSideLoad.mediaObject

    }
}
