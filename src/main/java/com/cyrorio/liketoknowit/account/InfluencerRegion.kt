package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * InfluencerRegion model
 */
data class InfluencerRegion(
        @SerializedName("currency_id") val currencyId: Int,
        @SerializedName("region_id") val regionId: Int,
        @SerializedName("region_name") val regionName: String,
        @SerializedName("currency") val currency: String,
        @SerializedName("symbol") val symbol: String,
        @SerializedName("localized_region_name") val localizedRegionName: String,
        @SerializedName("locale")  val locale: String,
        @SerializedName("abbreviation") val abbreviation: String,
        @SerializedName("language_id") val languageId: Int,
        @SerializedName("requires_unicode") val requiresUnicode: Int,
        @SerializedName("date_format") val dateFormat: String,
        @SerializedName("timezone") val timezone: String,
        @SerializedName("exchange_rate") val exchangeRate: Double
)
