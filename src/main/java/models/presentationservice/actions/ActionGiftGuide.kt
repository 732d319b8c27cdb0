/*
 * Holds a gift guide action's id, encodes itself to a JSON string with the shared format, and
 * reads the id back from a JSON object.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionGiftGuide(
    var giftGuideId: String? = "",
) : ActionBase(), KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(ActionGiftGuide.serializer(), this)
    }

    fun fromJsonObject(jsonObject: JsonObject) {
        // If reading the id throws, the message is printed and the previous id stays.
        try {
            this.giftGuideId = jsonObject.getString("giftGuideId")
        } catch (ex: Exception) {
            println("Note: empty catch block: " + ex.message.orEmpty())
        }
    }
}
