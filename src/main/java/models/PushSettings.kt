/*
 * Maps a JSON object with snake_case keys onto nullable string properties via
 * kotlinx.serialization, so any absent key decodes to its null default.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is a mutable nullable String, so the id and date values stay as unparsed text.
 */
@Serializable
data class PushSettings(
    @SerialName("user_id")
    var userId: String? = null,
    @SerialName("ltk_sale")
    var ltkSale: String? = null,
    @SerialName("ltk_follower")
    var ltkFollower: String? = null,
    @SerialName("ltk_like")
    var ltkLike: String? = null,
    @SerialName("ltk_email")
    var ltkEmail: String? = null,
    @SerialName("rs_message")
    var rsMessage: String? = null,
    @SerialName("date_updated")
    var dateUpdated: String? = null
)
