/*
 * Holds a sale modal button's colours, font and nested highlighted style, mapped to hyphenated
 * JSON keys. Both conversion methods use the shared format returned by getFormat, so encoding and
 * decoding follow the same settings.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class SaleModalButtonStyle(
    @SerialName("background-color")
    var backgroundColor: String = "",
    @SerialName("font-color")
    var fontColor: String = "",
    @SerialName("font-family")
    var fontFamily: String = "",
    @SerialName("font-size")
    var fontSize: Int = 12,
    @SerialName("highlighted")
    var highlighted: ButtonHighlighted = ButtonHighlighted()
) : KoinComponent {

    fun toJsonString(): String = getFormat().encodeToString(serializer(), this)


    /**
     * Decodes into a temporary instance, then copies every field onto this one, so existing
     * references see the new values.
     */
    fun fromJsonString(jsonString: String) {
        val btnStyle = getFormat().decodeFromString(serializer(), jsonString)

        backgroundColor = btnStyle.backgroundColor
        fontColor = btnStyle.fontColor
        fontFamily = btnStyle.fontFamily
        fontSize = btnStyle.fontSize
        highlighted = btnStyle.highlighted
    }
}
