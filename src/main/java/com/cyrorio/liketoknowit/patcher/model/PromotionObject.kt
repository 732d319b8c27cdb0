/*
 * Gson model of one promotion: where it shows, what asset and link it uses, its active date
 * windows, locale and version filters, dismiss and impression limits, priority and display type.
 * Each property reads a camelCase JSON key and also accepts snake_case alternates, so payloads in
 * either style fill the same object. The class is Serializable, so a whole instance can pass
 * through Java serialization. The type property is filled from the promoType key and is compared
 * against the companion constants.
 */
package com.cyrorio.liketoknowit.patcher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson uses it, and
 * keys missing from the JSON keep these defaults. For example, priority stays -1 and isDismissible
 * stays true. includeLocales accepts three key spellings. minimumAndroidVersion is a Long, while
 * minimumVersion is a String.
 */
class PromotionObject(@SerializedName("uuid") var uuid: String = "",
                      @SerializedName(value = "viewControllers", alternate = ["view_controllers"]) var viewControllers: List<String> = listOf(),
                      @SerializedName(value = "assetUrl", alternate = ["asset_url"]) var assetUrl: String = "",
                      @SerializedName(value = "tapUrl", alternate = ["tap_url"]) var tapUrl: String = "",
                      @SerializedName(value = "minimumAppSessions", alternate = ["minimum_app_sessions"]) var minimumAppSessions: Int = 0,
                      @SerializedName(value = "startDate", alternate = ["start_date"]) var startDate: String = "",
                      @SerializedName(value = "endDate", alternate = ["end_date"]) var endDate: String = "",
                      @SerializedName(value = "androidStartDate", alternate = ["android_start_date"]) var androidStartDate: String = "",
                      @SerializedName(value = "androidEndDate", alternate = ["android_end_date"]) var androidEndDate: String = "",
                      @SerializedName(value = "includeLocales", alternate = ["include_locales", "included_locales"]) var includeLocales: List<String> = listOf(),
                      @SerializedName(value = "isDismissible", alternate = ["is_dismissible"]) var isDismissible: Boolean = true,
                      @SerializedName(value = "dismissLimit", alternate = ["dismiss_limit"]) var dismissLimit: Int = 0,
                      @SerializedName(value = "impressionLimit", alternate = ["impression_limit"]) var impressionLimit: Int = 0,
                      @SerializedName(value = "minimumVersion", alternate = ["minimum_version"]) var minimumVersion: String = "",
                      @SerializedName(value = "minimumAndroidVersion", alternate = ["minimum_android_version"]) var minimumAndroidVersion: Long = 0L,
                      @SerializedName("priority") var priority: Int = -1,
                      @SerializedName(value = "featureFlag", alternate = ["feature_flag"]) var featureFlag: String = "",
                      @SerializedName(value = "openLinkInApp", alternate = ["open_link_in_app"]) var openLinkInApp: Boolean = false,
                      @SerializedName("title") var title: String = "",
                      @SerializedName("body") var body: String = "",
                      @SerializedName(value = "promoType", alternate = ["promo_type"]) var type: Int = 0,
                      @SerializedName(value = "influencerExclusive", alternate = ["influencer_exclusive"]) var isInfluencerExclusive: Boolean = false): Serializable {


    // Values expected in type. A payload without promoType leaves type at 0, which equals
    // PROMO_TYPE_BANNER.
    companion object {
        const val PROMO_TYPE_BANNER = 0
        const val PROMO_TYPE_MODAL = 1
    }
}
