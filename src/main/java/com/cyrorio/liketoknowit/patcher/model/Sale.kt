/*
 * Describes a sale's display settings as a serializable model read by Gson. Its companion builds
 * one from a config Sales entry and an optional Product. Missing text and colour values become
 * empty strings, and the background becomes "00000000".
 */
package com.cyrorio.liketoknowit.patcher.model

import com.google.gson.annotations.SerializedName
import common.Sales
import java.io.Serializable
import models.Product
import models.SaleModal
import models.SaleRetailer

/**
 * When Gson reads JSON, it accepts either the primary name or any alternate for each field. When
 * it writes JSON, it always uses the primary name.
 */
class Sale(
        @SerializedName("name")
        var name: String = "",

        @SerializedName("start_date", alternate = ["startDate"])
        var startDate: String = "",

        @SerializedName("end_date", alternate = ["endDate"])
        var endDate: String = "",

        @SerializedName("included_locales", alternate = ["includeLocales", "include_locales"])
        var includedLocales: List<String> = ArrayList(),

        @SerializedName("included_retailers", alternate = ["includedRetailers"])
        var includedRetailers: List<SaleRetailer> = ArrayList(),

        @SerializedName("background_color", alternate = ["backgroundColor"])
        var backgroundColor: String = "00000000",

        @SerializedName("text_color", alternate = ["textColor"])
        var textColor: String = "",

        @SerializedName("promo_title_text_color", alternate = ["promoTitleTextColor"])
        var promoTitleTextColor: String = "",

        @SerializedName("promo_title_shadow_color", alternate = ["promoTitleShadowColor"])
        var promoTitleShadowColor: String = "",

        @SerializedName("promo_price_strikethrough", alternate = ["promoPriceStrikethrough", "hasPromoPriceStrikethrough"])
        var hasPromoPriceStrikethrough: Boolean = false,

        @SerializedName("ltk_badge_text", alternate = ["ltkBadgeText"])
        var ltkBadgeText: String = "",

        @SerializedName("ltk_badge", alternate = ["ltkBadge", "hasLtkBadge"])
        var hasLtkBadge: Boolean = false,

        @SerializedName("product_chevron", alternate = ["productChevron", "hasProductChevron"])
        var hasProductChevron: Boolean = false,

        @SerializedName("product_card_promo_code", alternate = ["productCardPromoCode", "hasProductCardPromoCode"])
        var hasProductCardPromoCode: Boolean = false,

        @SerializedName("modal")
        var modal: SaleModal? = null
) : Serializable {

    companion object {
        fun toSale(sales: Sales, product: Product?): Sale {
            val promoTitle = sales.promoTitle ?: ""
            val promoStartDate = sales.startDate ?: ""
            val promoEndDate = sales.endDate ?: ""
            // Included locales are always left empty by this conversion.
            val includedLocale = ArrayList<String>()
            // Each retailer detail gives one SaleRetailer named after the product's retailer
            // display name, or "" when product is null. Two details therefore give two identical
            // entries, each with an empty second value.
            val includedRetailers = sales.retailerDetails.map {
                SaleRetailer(product?.retailerDisplayName ?: "", "")
            }

            val promoColor = sales.promoColor ?: "00000000"
            val badgeTextColor = sales.badgeTextColor ?: ""
            val promoTitleColor = sales.promoTitleColor ?: ""
            val promoTitleShadowColor = sales.promoTitleShadowColor ?: ""
            val badgeText = sales.badgeText ?: ""
            // A non-null badge text turns on the badge, chevron and promo-code flags together. A
            // null badge text leaves all three false and sets ltkBadgeText to "".
            val hasProduct = sales.badgeText != null

            val modal = null

            // hasPromoPriceStrikethrough is not passed, so it keeps its default of false, and
            // modal is always null.
            return Sale(name = promoTitle, startDate = promoStartDate, endDate = promoEndDate, includedLocales = includedLocale, includedRetailers = includedRetailers, backgroundColor = promoColor, textColor = badgeTextColor, promoTitleTextColor = promoTitleColor, promoTitleShadowColor = promoTitleShadowColor, ltkBadgeText = badgeText, hasLtkBadge = hasProduct, hasProductChevron = hasProduct, hasProductCardPromoCode = hasProduct, modal = modal)
        }
    }
}
