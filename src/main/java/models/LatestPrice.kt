/*
 * Reads one field of a product's latest price from JSON.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The latest price entry of a product's details; [unfurlUrl] is the shop link that price was read
 * from.
 */
@Serializable
class LatestPrice {
    /**
     * Maps the unfurl_url key onto this property.
     */
    @SerialName("unfurl_url")
    var unfurlUrl: String? = null
}
