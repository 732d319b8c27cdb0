/*
 * Holds one user's account, commission, social-link and settings data, and converts it to and from
 * JSON through the shared format object from common. Snake_case JSON keys map to properties
 * through SerialName, and the other properties use their own names as keys. Every property has a
 * default, so a key missing from the JSON keeps that default when decoded. fromJsonString decodes
 * a separate instance and then copies it into this one through updateObject, so the object keeps
 * its identity.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class UserInfo (
    @SerialName("todays_commission") var todaysCommission: Float? = 0f,
    @SerialName("consultant_title") var consultantTitle: String? = "",
    @SerialName("lifetime_commission") var lifetimeCommission: Float? = 0f,
    @SerialName("payment_due") var paymentDue: Float? = 0f,

    @SerialName("agreed_tos") var agreedTos: String? = "",
    @SerialName("access_level") var accessLevel: Int? = 0,
    @SerialName("consultant_name") var consultantName: String? = "",
    @SerialName("consultant_email") var consultantEmail: String? = "",
    @SerialName("consultant_img") var consultantImage: String? = "",

    @SerialName("account_id") var accountId: String? = "",
    var instagram: String? = null,
    var facebook: String? = null,
    var twitter: String? = null,
    var pinterest: String? = null,
    var blogurl: String?  = null,
    var weibo: String?  = null,

    var company: String? = "",
    @SerialName("region_id") var regionId: String? = "",
    @SerialName("user_name") var userName: String? = "",
    @SerialName("user_email") var userEmail: String? = "",
    var bitly: String? = "0",

    var region: Region? = null,
    @SerialName("twitter_share") var twitterShare: Boolean = false,
    @SerialName("push_settings") var pushsettings: PushSettings? = null
) {
    /**
     * The shared format's configuration decides the JSON output.
     */
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * If decoding throws, the throw happens before updateObject runs, so no field of this object
     * changes.
     */
    fun fromJsonString(jsonString: String) {
        val obj:UserInfo = format.decodeFromString(jsonString)
        updateObject(obj)
    }

    /**
     * Copies all 24 properties from obj, null values included. region and pushsettings end up
     * pointing to the same objects as obj, not to copies. Any new constructor property must be
     * added here too, or it keeps its old value after fromJsonString.
     */
    fun updateObject(obj: UserInfo) {
        todaysCommission = obj.todaysCommission
        consultantTitle = obj.consultantTitle
        lifetimeCommission = obj.lifetimeCommission
        paymentDue = obj.paymentDue

        agreedTos = obj.agreedTos
        accessLevel = obj.accessLevel
        consultantName = obj.consultantName
        consultantEmail = obj.consultantEmail
        consultantImage = obj.consultantImage
        accountId = obj.accountId

        instagram = obj.instagram
        facebook = obj.facebook
        twitter = obj.twitter
        pinterest = obj.pinterest
        blogurl = obj.blogurl
        weibo = obj.weibo

        company = obj.company
        regionId = obj.regionId
        userName = obj.userName
        userEmail = obj.userEmail
        bitly = obj.bitly

        region = obj.region
        twitterShare = obj.twitterShare
        pushsettings = obj.pushsettings
    }
}
