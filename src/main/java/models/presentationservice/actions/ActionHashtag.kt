/*
 * Holds a hashtag action's two settings, a feed hashtag and a vertical-view flag, and moves them
 * to and from JSON. Encoding goes through the shared format, while both readers overwrite the
 * fields of this instance in place instead of returning a new object.
 */
package models.presentationservice.actions

import common.format
import common.extensions.KotlinExtensions.getBoolean
import common.extensions.KotlinExtensions.getString
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionHashtag(
    var feedHashtag: String? = "",
    var verticalView: Boolean? = false
): ActionBase(), KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(ActionHashtag.serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        try {
            // Decoding into a separate instance before copying means neither field is touched
            // unless the whole string parses.
            val ah = format.decodeFromString(ActionHashtag.serializer(), jsonString)
            this.feedHashtag = ah.feedHashtag
            this.verticalView = ah.verticalView
        } catch (e: Exception) {
            // Invalid JSON leaves the current values unchanged
        }
    }

    /**
     * A null object leaves both fields untouched and returns null, while a non-null object
     * overwrites both fields and returns Unit.
     */
    fun fromJsonObject(jsonObject: JsonObject?): Unit? {
        if (jsonObject != null) {
            feedHashtag = jsonObject.getString("feedHashtag")
            verticalView = jsonObject.getBoolean("verticalView")
            return Unit
        }
        return null
    }
}
