/*
 * Holds sale modal content as a serializable data class and converts it to and from JSON through
 * the shared format; fromJsonString decodes into a new instance, then copies its fields onto this
 * one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class SaleModal(
    var title: String = "",
    var subtitle: String = "",
    var body: String = "",
    @SerialName("hero_image")
    var heroImageName: String = "",
    @SerialName("tap_url")
    var tapUrl: String = "",
    @SerialName("dismiss_button_tone")
    var dismissButtonTone: String = "",
    @SerialName("button_style")
    var buttonStyle: SaleModalButtonStyle = SaleModalButtonStyle(),
) : KoinComponent {

    /**
     * fromJsonString does not copy this field, so it keeps its value across that call.
     */
    var heroImageUrl: String = ""

    fun toJsonString(): String {
        return format.encodeToString(SaleModal.serializer(), this)
    }

    /**
     * Updates this instance in place; if decoding throws, it throws before any field is assigned,
     * so none change.
     */
    fun fromJsonString(jsonString: String) {
        val modal = format.decodeFromString(SaleModal.serializer(), jsonString)
        this.title = modal.title
        this.subtitle = modal.subtitle
        this.body = modal.body
        this.heroImageName = modal.heroImageName
        this.tapUrl = modal.tapUrl
        this.dismissButtonTone = modal.dismissButtonTone
        this.buttonStyle = modal.buttonStyle
    }
}
