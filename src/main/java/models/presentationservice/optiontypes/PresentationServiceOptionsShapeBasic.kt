/*
 * Holds the basic shape presentation options and converts them to and from JSON. toJsonString
 * encodes them with the shared format through the generated serializer. fromJsonObject overwrites
 * each field, plus the inherited testTag, testDescription and actions, from a parsed JsonObject.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions.unwrapBoolean
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent

@Serializable
data class PresentationServiceOptionsShapeBasic (
    @SerialName("shape")
    var shape: String? = "",
    @SerialName("quick_follow")
    var quickFollow: Boolean? = false,
    @SerialName("play_button")
    var playButton: Boolean? = false,
    @SerialName("share_button")
    var shareButton: Boolean? = false,
    @SerialName("show_sale")
    var showSale: Boolean? = false
) : PresentationServiceOptionsBase(), KoinComponent {
    fun toJsonString(): String {
        // Uses the snake_case SerialName keys, which fromJsonObject reads back.
        return format.encodeToString(PresentationServiceOptionsShapeBasic.serializer(), this)
    }

    override fun fromJsonObject(jsonObject: JsonObject) {
        try {
            // Absent keys reset a field to "" or false rather than keeping its value, so
            // {"shape":"circle"} also sets quickFollow to false.
            shape = jsonObject["shape"]?.jsonPrimitive?.unwrapString() ?: ""
            quickFollow = jsonObject["quick_follow"]?.jsonPrimitive?.unwrapBoolean() ?: false
            playButton = jsonObject["play_button"]?.jsonPrimitive?.unwrapBoolean() ?: false
            shareButton = jsonObject["share_button"]?.jsonPrimitive?.unwrapBoolean() ?: false
            showSale = jsonObject["show_sale"]?.jsonPrimitive?.unwrapBoolean() ?: false
            testTag = jsonObject["testTag"]?.jsonPrimitive?.unwrapString() ?: ""
            testDescription = jsonObject["testDescription"]?.jsonPrimitive?.unwrapString() ?: ""
            // Passes null when the object has no actions key.
            processActions(jsonObject["actions"]?.jsonArray)

        } catch(e: Exception) {
            // An exception here ends the assignments partway, so fields already set keep their new
            // values and later ones keep their old values.
            println("Note: empty catch block: " + (e.message ?: ""))
        }
    }
}
