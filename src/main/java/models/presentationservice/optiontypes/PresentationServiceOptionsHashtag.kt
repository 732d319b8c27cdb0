/*
 * Holds a hashtag option's url and type, filled from a JSON object with defaults for absent keys
 * and written back as a JSON string through the shared format.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions.unwrapInt
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class PresentationServiceOptionsHashtag(
	var url: String = "",
	var type: Int = 0,
) : PresentationServiceOptionsBase(),
	KoinComponent {

	fun toJsonString(): String {
		// Encodes with this class's generated serializer and the shared format instance, so that
		// instance's settings shape the output.
		return format.encodeToString(serializer(), this)
	}

	override fun fromJsonObject(jsonObject: JsonObject) {
		try {
			// An absent key resets its field to an empty string or zero instead of keeping the
			// earlier value.
			key = jsonObject["key"]?.jsonPrimitive?.unwrapString() ?: ""
			url = jsonObject["url"]?.jsonPrimitive?.unwrapString() ?: ""
			type = jsonObject["type"]?.jsonPrimitive?.unwrapInt() ?: 0
			testTag = jsonObject["testTag"]?.jsonPrimitive?.unwrapString() ?: ""
			testDescription = jsonObject["testDescription"]?.jsonPrimitive?.unwrapString() ?: ""
			// Runs after every scalar field, so those assignments remain if action processing
			// throws.
			processActions(jsonObject["actions"]?.jsonArray)
		}
		catch(e: Exception) {
			// malformed input leaves the remaining fields unchanged
		}
	}
}
