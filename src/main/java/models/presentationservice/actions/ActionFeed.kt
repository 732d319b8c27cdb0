/*
 * Holds a feed action's key and feed fields, encodes itself to a JSON string through the shared
 * format, and refills only its feed fields from a JSON object, so key keeps its value.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionFeed(
    var key: String = "",

    var feedType: String? = "",
    var feedId: String? = "",
    var feedRank: String? = "",

) : ActionBase(), KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(ActionFeed.serializer(), this)
    }

    fun fromJsonObject(jsonObject: JsonObject) {
        // The fields are set in order, so a throw partway keeps the new earlier values and the old
        // later ones, and the error is only printed.
        try {
            this.feedType = jsonObject.getString("feedType")
            this.feedId = jsonObject.getString("feedId")
            this.feedRank = jsonObject.getString("feedRank")
        } catch (ex: Exception) {
            println("Note: empty catch block: " + ex.message.orEmpty())
        }
    }
}
