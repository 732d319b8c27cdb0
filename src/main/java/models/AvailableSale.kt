/*
 * Holds the settings for one sale promotion as a serializable model: its date window, locales,
 * retailers, display colors, badges and modal. It round-trips through JSON using the shared format
 * from getFormat. toJsonString encodes the current fields. fromJsonString decodes into a temporary
 * instance and copies each field onto this one, so existing references to this object see the new
 * values.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * JSON keys use the snake_case names given by SerialName. A key missing from the input takes the
 * constructor default, so a sale without included_locales gets listOf("us"), while an explicit
 * null stores null.
 */
@Serializable
class AvailableSale(
        var name: String = "",
        @SerialName("start_date")
        var startDate: String = "",
        @SerialName("end_date")
        var endDate: String = "",
        @SerialName("included_locales")
        var includedLocales: List<String>? = listOf("us"),
        @SerialName("included_retailers")
        var includedRetailers: List<SaleRetailer> = listOf(),
        @SerialName("background_color")
        var backgroundColor: String = "",
        @SerialName("text_color")
        var textColor: String = "",
        @SerialName("promo_title_text_color")
        var promoTitleTextColor: String = "",
        @SerialName("promo_title_shadow_color")
        var promoTitleShadowColor: String = "",
        @SerialName("promo_price_strikethrough")
        var hasPromoPriceStrikethrough: Boolean = false,
        @SerialName("ltk_badge_text")
        var ltkBadgeText: String = "",
        @SerialName("ltk_badge")
        var hasLtkBadge: Boolean = false,
        @SerialName("product_chevron")
        var hasProductChevron: Boolean = false,
        @SerialName("product_card_promo_code")
        var productCardPromoCode: Boolean = false,
        var modal: SaleModal = SaleModal()
) : KoinComponent {
    fun toJsonString(): String {
        return getFormat().encodeToString(AvailableSale.serializer(), this)
    }

    /**
     * Updates this instance in place instead of returning a new one. If decoding throws, it does
     * so before any assignment, so this object stays unchanged.
     */
    fun fromJsonString(jsonString: String) {
        val sale = getFormat().decodeFromString(
                deserializer = AvailableSale.serializer(),
                string = jsonString
        )
        this.name = sale.name
        this.startDate = sale.startDate
        this.endDate = sale.endDate
        this.includedLocales = sale.includedLocales
        this.includedRetailers = sale.includedRetailers
        this.backgroundColor = sale.backgroundColor
        this.textColor = sale.textColor
        this.promoTitleTextColor = sale.promoTitleTextColor
        this.promoTitleShadowColor = sale.promoTitleShadowColor
        this.hasPromoPriceStrikethrough = sale.hasPromoPriceStrikethrough
        this.ltkBadgeText = sale.ltkBadgeText
        this.hasLtkBadge = sale.hasLtkBadge
        this.hasProductChevron = sale.hasProductChevron
        this.productCardPromoCode = sale.productCardPromoCode
        this.modal = sale.modal
    }
}
