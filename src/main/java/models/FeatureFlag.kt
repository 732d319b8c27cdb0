/*
 * Holds one flag's identifier, on/off value and display text, and converts the flag to and from
 * JSON with the shared format.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class FeatureFlag (
    @SerialName("aloglia_id")
    var algoliaId: String? = "",
): KoinComponent {
    var value: Boolean = false
    var presentationString: String = ""


    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes a whole FeatureFlag but copies only algoliaId into this instance, so value and
     * presentationString keep their current values.
     */
    fun fromJsonString(jsonString: String) {
        this.algoliaId = format.decodeFromString<FeatureFlag>(jsonString).algoliaId
    }
}
