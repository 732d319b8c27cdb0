/*
 * Holds image banner options, a url and a resource, read from a JSON object or written back as a
 * JSON string through the shared format.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent

@Serializable
data class PresentationServiceOptionsImageBanner(
    var url: String? = "",
    var resource: String? = ""
): PresentationServiceOptionsBase(), KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    override fun fromJsonObject(jsonObject: JsonObject) {
        try {
            // A missing key sets the field to an empty string rather than null.
            resource = jsonObject["resource"]?.jsonPrimitive?.let{
                it.unwrapString()
            } ?: ""
            url = jsonObject["url"]?.jsonPrimitive?.let{
                it.unwrapString()
            } ?: ""
            testTag = jsonObject["testTag"]?.jsonPrimitive?.let{
                it.unwrapString()
            } ?: ""
            testDescription = jsonObject["testDescription"]?.jsonPrimitive?.let{
                it.unwrapString()
            } ?: ""
            // If the value is not an array, the catch below stops here with every earlier field
            // already assigned.
            processActions(jsonObject["actions"]?.jsonArray)
        } catch(ex: Exception) {
            // Malformed options are ignored; fields keep what was already set
        }
    }
}
