/*
 * Holds announcement, newsletter, locale and email-frequency settings as a serializable record
 * whose JSON keys come from the SerialName annotations. toJsonString encodes the current values
 * with the shared format, while fromJsonString decodes a JSON string and overwrites this
 * instance's fields in place, so existing references see the new values.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Every property is nullable with a default, so a JSON object missing a key decodes that property
 * to false or an empty string rather than failing.
 */
@Serializable
data class LtkSetting(
    @SerialName("announcement_notifications")
    var announcementNotifications: Boolean? = false,

    @SerialName("feed_email_frequency")
    var feedEmailFrequency: String? = "",

    @SerialName("likes_email_frequency")
    var likeEmailFrequency: String? = "",

    @SerialName("locale")
    var locale: String? = "",

    @SerialName("newsletters")
    var newsletters: Boolean? = false,

    @SerialName("recent_products_email_freqency")
    var recentProductsFrequency: String? = "",

    @SerialName("screenshot_notifications")
    var screenshotNotifications: String? = "",

    @SerialName("tailored_email_frequency")
    var tailoredEmailFrequency: String? = "",

    @SerialName("trend_alerts_email_frequency")
    var trendAlertsEmailFrequency: String? = "",
): KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(LtkSetting.serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Decoding completes before any assignment, so malformed input throws here and leaves this
        // instance unchanged.
        val ltkSetting = format.decodeFromString(LtkSetting.serializer(), jsonString)

        // All nine properties are copied one by one; a property added to the class must also be
        // copied here or it keeps its old value.
        this.announcementNotifications = ltkSetting.announcementNotifications
        this.feedEmailFrequency = ltkSetting.feedEmailFrequency
        this.likeEmailFrequency = ltkSetting.likeEmailFrequency
        this.locale = ltkSetting.locale
        this.newsletters = ltkSetting.newsletters
        this.recentProductsFrequency = ltkSetting.recentProductsFrequency
        this.screenshotNotifications = ltkSetting.screenshotNotifications
        this.tailoredEmailFrequency = ltkSetting.tailoredEmailFrequency
        this.trendAlertsEmailFrequency = ltkSetting.trendAlertsEmailFrequency
    }
}
