/*
 * Holds the settings for a split banner, fills them from a parsed JSON object and can encode
 * itself back to a JSON string. fromJsonObject reads each expected key in turn and falls back to
 * an empty string or false when a key is absent. It also sets the inherited testTag and
 * testDescription, then passes the "actions" array to processActions.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions.unwrapBoolean
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent

@Serializable
data class PresentationServiceOptionsSplitBanner (

    public var url: String? = "",
    public var resource: String? = "",
    public var text: String? = "",
    public var splitType: String? = "",
    public var hasButton: Boolean? = false,
    public var secondaryText: String? = ""

): PresentationServiceOptionsBase(), KoinComponent {

    /**
     * Encodes with the generated serializer through the shared format instance.
     */
    public fun toJsonString() = format.encodeToString(serializer(), this)

    override fun fromJsonObject(jsonObject: JsonObject) {

        // An exception ends the sequence, so fields after the failing key keep their earlier
        // values, and the error is only printed.
        try {

            resource = jsonObject["resource"]?.jsonPrimitive?.unwrapString() ?: ""

            url = jsonObject["url"]?.jsonPrimitive?.unwrapString() ?: ""

            testTag = jsonObject["testTag"]?.jsonPrimitive?.unwrapString() ?: ""

            testDescription = jsonObject["testDescription"]?.jsonPrimitive?.unwrapString() ?: ""

            text = jsonObject["text"]?.jsonPrimitive?.unwrapString() ?: ""

            splitType = jsonObject["splitType"]?.jsonPrimitive?.unwrapString() ?: ""

            hasButton = jsonObject["hasButton"]?.jsonPrimitive?.unwrapBoolean() ?: false

            secondaryText = jsonObject["secondaryText"]?.jsonPrimitive?.unwrapString() ?: ""

            // This runs last, so any earlier failure skips it; jsonArray throws when "actions" is
            // present but is not an array.
            processActions(jsonObject["actions"]?.jsonArray)

        } catch (e: Exception) {

            println("Note: empty catch block: ${e.message ?: ""}")

        }

    }

}
