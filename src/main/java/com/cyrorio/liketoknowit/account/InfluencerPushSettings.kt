package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * InfluencerPushSettings model
 */
data class InfluencerPushSettings(
        @SerializedName("user_id") var userId: Int? = null,
        @SerializedName("ltk_sale") val ltkSale: Int? = null,
        @SerializedName("ltk_follower") val ltkFollower: Int? = null,
        @SerializedName("ltk_like") val ltkLike: Int? = null,
        @SerializedName("ltk_email") val ltkEmail: Int? = null,
        @SerializedName("rs_message") val rsMessage: Int? = null,
        @SerializedName("date_updated") val dateUpdated: String? = null
)
