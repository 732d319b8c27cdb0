/*
 * Holds one sales promotion: display text and colors, a badge, audit fields, status, retailer
 * details and start and end dates, with JSON keys mapped through SerialName. fromJsonString fills
 * an existing instance from JSON and toJsonString writes it back out, both through the shared
 * format object.
 */
package common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class Sales(
    var id:String?    = null,
    @SerialName("promo_title")
    var promoTitle:String?  = null,
    @SerialName("promo_title_color")
    var promoTitleColor:String? = null,
    @SerialName("promo_title_shadow_color")
    var promoTitleShadowColor:String? = null,
    @SerialName("promo_color")
    var promoColor:String?  = null,
    @SerialName("badge_text")
    var badgeText:String?  = null,
    @SerialName("badge_text_color")
    var badgeTextColor:String? = null,
    @SerialName("created_by")
    var createdBy:String?= null,
    @SerialName("last_updated_by")
    var lastUpdatedBy:String? = null,
    @SerialName("created_at")
    var createdAt:String?= null,
    @SerialName("updated_at")
    var updatedAt:String?= null,
    var status:String?= null,
    @SerialName("retailer_details")
    var retailerDetails: List<RetailerDetails> = emptyList(),
    @SerialName("start_date")
    var startDate:String? = null,
    @SerialName("end_date")
    var endDate:String? = null
) : java.io.Serializable, KoinComponent{

    /**
     * Overwrites every property of this instance, so code already holding this reference sees the
     * new values; keys absent from the JSON take the constructor defaults, such as an empty
     * retailerDetails.
     */
    fun fromJsonString(jsonString: String){
        // Decoding into a temporary instance first means malformed JSON throws here, before any
        // field of this object has changed.
        val sale: Sales = format.decodeFromString(string = jsonString)
        this.id = sale.id
        this.promoTitle = sale.promoTitle
        this.promoTitleColor = sale.promoTitleColor
        this.promoTitleShadowColor = sale.promoTitleShadowColor
        this.promoColor = sale.promoColor
        this.badgeText = sale.badgeText
        this.badgeTextColor = sale.badgeTextColor
        this.createdBy = sale.createdBy
        this.lastUpdatedBy = sale.lastUpdatedBy
        this.createdAt = sale.createdAt
        this.updatedAt = sale.updatedAt
        this.status = sale.status
        this.retailerDetails = sale.retailerDetails
        this.startDate = sale.startDate
        this.endDate = sale.endDate
    }

    /**
     * Writes the current state under the SerialName keys, such as promo_title for promoTitle.
     */
    fun toJsonString():String{
        return format.encodeToString(this)
    }
}
