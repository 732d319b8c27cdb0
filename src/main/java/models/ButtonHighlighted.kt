/*
 * Background color of a highlighted button, converted to and from JSON through the shared format.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class ButtonHighlighted (

    @SerialName(value = "background-color")
    var backgroundColor: String = ""
) : KoinComponent
{
    fun toJsonString(): String
    {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String)
    {
        // Decodes a temporary copy and keeps only its color, so failed decoding throws before this
        // object changes.
        backgroundColor = format.decodeFromString(serializer(), jsonString).backgroundColor
    }
}
