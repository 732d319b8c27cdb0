/*
 * Holds one region's currency, language, locale and formatting settings as a kotlinx.serialization
 * record whose snake_case keys map onto the properties.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty string, so absent keys decode as empty; all but
 * localizedRegionName also accept explicit null, and exchangeRate is kept as text.
 */
@Serializable
data class Region(
    @SerialName("currency_id") var currencyId: String? = "",
    @SerialName("region_id") var regionId: String? = "",
    @SerialName("region_name") var regionName: String? = "",
    var currency: String? = "",
    var symbol: String? = "",
    @SerialName("localized_region_name") var localizedRegionName: String = "",
    var locale: String? = "",
    var abbreviation: String? = "",
    @SerialName("language_id") var languageId: String? = "",
    @SerialName("requires_unicode") var requiresUnicode: String? = "",
    @SerialName("date_format") var dateFormat: String? = "",
    var timezone: String? = "",
    @SerialName("exchange_rate") var exchangeRate: String? = ""
)
