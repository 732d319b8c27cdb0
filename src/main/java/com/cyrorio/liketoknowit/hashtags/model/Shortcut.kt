package com.cyrorio.liketoknowit.hashtags.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of the remote config's "shortcuts" array. Dates are "yyyy-MM-dd" and inclusive;
 * [displayPosition] orders shortcuts, and entries without one are placed after the others.
 */
data class Shortcut(
    @SerializedName("shortcut_type") var shortcutType: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("start_date") var startDate: String? = null,
    @SerializedName("end_date") var endDate: String? = null,
    @SerializedName("display_position") var displayPosition: Int? = null,
)
