/*
 * Holds the display options for a card banner (URL, resource, title, button text and their
 * colours) and moves them between JSON and the object. fromJsonObject reads each value by the
 * ELEMENT_ keys declared below, also filling testTag and testDescription from
 * PresentationServiceOptionsBase, then passes the actions array to processActions; toJsonString
 * encodes the current state with format.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent

/**
 * Every property defaults to an empty string, so a banner built without arguments has no null
 * fields until a caller assigns null.
 */
@Serializable
data class PresentationServiceOptionsCardBanner(
    var url: String? = "",
    var resource: String? = "",
    var title: String? = "",
    var titleColor: String? = "",
    var buttonText: String? = "",
    var buttonTextColor: String? = "",
    var buttonColor: String? = "",
): PresentationServiceOptionsBase(), KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * A missing key sets its field to an empty string, so earlier values are overwritten rather
     * than kept.
     */
    override fun fromJsonObject(jsonObject: JsonObject) {
        // If a value is an object or array, jsonPrimitive throws; fields assigned before it keep
        // their new values, later ones keep their old values, and the error is only printed.
        try {
            this.resource = jsonObject[ELEMENT_RESOURCE]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            this.url = jsonObject[ELEMENT_URL]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            testTag = jsonObject[ELEMENT_TEST_TAG]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            testDescription = jsonObject[ELEMENT_TEST_DESCRIPTION]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            title = jsonObject[ELEMENT_TITLE]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            titleColor = jsonObject[ELEMENT_TITLE_COLOR]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            buttonText = jsonObject[ELEMENT_BUTTON_TEXT]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            buttonTextColor = jsonObject[ELEMENT_BUTTON_TEXT_COLOR]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            buttonColor = jsonObject[ELEMENT_BUTTON_COLOR]?.jsonPrimitive?.let { it.unwrapString() } ?: ""
            // Runs only when every string field parsed; a missing actions key passes null.
            processActions(jsonObject[ELEMENT_ACTIONS]?.jsonArray)
        }
        catch (e: Exception) {
            println("Note: empty catch block: ${e.message ?: ""}")
        }
    }
}

const val ELEMENT_RESOURCE: String = "resource"
const val ELEMENT_URL: String = "url"
const val ELEMENT_TEST_TAG: String = "testTag"
const val ELEMENT_TEST_DESCRIPTION: String = "testDescription"
const val ELEMENT_TITLE: String = "title"
const val ELEMENT_TITLE_COLOR: String = "titleColor"
const val ELEMENT_BUTTON_TEXT: String = "buttonText"
const val ELEMENT_BUTTON_TEXT_COLOR: String = "buttonTextColor"
const val ELEMENT_BUTTON_COLOR: String = "buttonColor"
const val ELEMENT_ACTIONS: String = "actions"
