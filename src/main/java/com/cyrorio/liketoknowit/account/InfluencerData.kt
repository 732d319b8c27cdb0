/*
 * Holds an influencer account record that Gson fills from snake_case JSON keys, with every field
 * nullable and defaulting to null. On top of these fields sit a transient profile list and two
 * text accessors that convert between strings and the integer user and account ids, writing into
 * pushSettings and accountId.
 */
package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile

data class InfluencerData(
    @SerializedName("todays_commission")
    val todaysCommission: Int? = null,

    @SerializedName("consultant_title")
    val consultantTitle: String? = null,

    @SerializedName("lifetime_commission")
    val lifetimeCommission: Int? = null,

    @SerializedName("payment_due")
    val paymentDue: Int? = null,

    @SerializedName("agreed_tos")
    val agreedTos: String? = null,

    @SerializedName("access_level")
    var accessLevel: Int? = null,

    @SerializedName("consultant_name")
    val consultantName: String? = null,

    @SerializedName("consultant_email")
    val consultantEmail: String? = null,

    @SerializedName("consultant_img")
    val consultantImage: String? = null,

    @SerializedName("account_id")
    var accountId: Int? = null,

    @SerializedName("instagram") val instagram: String? = null,
    @SerializedName("facebook") val facebook: String? = null,
    @SerializedName("twitter") val twitter: String? = null,
    @SerializedName("pinterest") val pinterest: String? = null,
    @SerializedName("blogurl") val blogUrl: String? = null,
    @SerializedName("weibo") val weibo: String? = null,

    @SerializedName("company")
    val company: String? = null,

    @SerializedName("region_id")
    val regionId: Int? = null,

    @SerializedName("user_name") val userName: String? = null,
    @SerializedName("user_email") val userEmail: String? = null,

    @SerializedName("bitly")
    val bitly: Int? = null,

    @SerializedName("region") val region: InfluencerRegion? = null,

    @SerializedName("twitter_share")
    val twitterShare: Boolean? = null,

    @SerializedName("push_settings")
    var pushSettings: InfluencerPushSettings? = null,

    @SerializedName("blogger_tracking_id")
    val bloggerTrackingId: String? = null
) {
    // Marked transient, so Gson neither reads nor writes it. It stays null until profiles is used.
    @Transient
    private var mProfiles: MutableList<PublisherProfile>? = null

    // The getter creates the backing list on first read, so callers get an empty list rather than
    // null. The setter copies the given items into that same list instead of keeping the caller's
    // list.
    var profiles: List<PublisherProfile>
        get() {
            if (mProfiles == null) {
                mProfiles = mutableListOf()
            }
            return mProfiles ?: mutableListOf()
        }
        set(value) {
            if (mProfiles == null) {
                mProfiles = mutableListOf()
            }
            mProfiles?.run {
                clear()
                addAll(value)
            }
        }

    // Reads "" when pushSettings or its userId is null. Writing "42" stores 42, but "abc" stores
    // null, after which the getter returns "".
    var rsUserId: String
        get() = pushSettings?.userId?.let { "$it" } ?: ""
        set(value) {
            val id = value.toIntOrNull()
            // Existing settings are updated in place, so their other values are kept. A new object
            // is built only when none exists.
            if (pushSettings != null) {
                if (pushSettings!!.userId != id) {
                    pushSettings!!.userId = id
                }
                return
            }
            pushSettings = InfluencerPushSettings(userId = id)
        }

    // A null accountId reads as "null". Writing non-integer text such as "x" stores -1, so the
    // getter then returns "-1".
    var rsAccountId: String
        get() = "$accountId"
        set(value) {
            accountId = value.toIntOrNull() ?: -1
        }
}
