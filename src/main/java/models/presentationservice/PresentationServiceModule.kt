/*
 * Models a presentation module whose options are decoded in two steps. The serializer fills id,
 * optionsType and the raw options; fromJsonObject reads those same three fields by hand and builds
 * the typed options object. optionsFor maps the type string to an empty options class, which then
 * fills itself from the raw JSON.
 */
package models.presentationservice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import models.presentationservice.optiontypes.PresentationServiceOptionsBase
import models.presentationservice.optiontypes.PresentationServiceOptionsCardBanner
import models.presentationservice.optiontypes.PresentationServiceOptionsCircularBubble
import models.presentationservice.optiontypes.PresentationServiceOptionsHashtag
import models.presentationservice.optiontypes.PresentationServiceOptionsImageBanner
import models.presentationservice.optiontypes.PresentationServiceOptionsShapeBasic
import models.presentationservice.optiontypes.PresentationServiceOptionsSplitBanner

/**
 * One module of a presentation service page: its options type, the raw options and the options
 * parsed into the class of that type (null for a type the app does not know).
 */
@Serializable
class PresentationServiceModule(
    var id: String? = null,
    var optionsType: String? = null,
    var options: JsonObject? = null,
) {
    /**
     * Transient, so a module decoded by the serializer has no typed options until fromJsonObject
     * runs.
     */
    @Transient
    var optionsObject: PresentationServiceOptionsBase? = null

    /** True while the module's content is being shown or loaded by its composable. */
    @Transient
    val isLoading: MutableState<Boolean> = mutableStateOf(false)

    fun fromJsonObject(jsonObject: JsonObject) {
        // A JSON null becomes null through contentOrNull, while an id that is an object or an
        // array makes jsonPrimitive throw.
        id = jsonObject["id"]?.jsonPrimitive?.contentOrNull
        optionsType = jsonObject["optionsType"]?.jsonPrimitive?.contentOrNull
        // An options value that is not an object becomes null.
        options = jsonObject["options"] as? JsonObject
        // Example: v1_hashtag with options gives a filled PresentationServiceOptionsHashtag,
        // v1_hashtag without options still gives an unfilled instance, and an unknown type gives
        // null.
        optionsObject = optionsFor(optionsType)?.also { parsed -> options?.let { parsed.fromJsonObject(it) } }
    }

    /**
     * Type names must match exactly, case included.
     */
    private fun optionsFor(type: String?): PresentationServiceOptionsBase? = when (type) {
        "v1_bubble" -> PresentationServiceOptionsCircularBubble()
        "v1_hashtag" -> PresentationServiceOptionsHashtag()
        "v1_card_banner" -> PresentationServiceOptionsCardBanner()
        "v1_image_banner" -> PresentationServiceOptionsImageBanner()
        "v1_split_banner" -> PresentationServiceOptionsSplitBanner()
        "v1_shape_basic" -> PresentationServiceOptionsShapeBasic()
        else -> null
    }
}
