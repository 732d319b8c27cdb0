package com.cyrorio.liketoknowit.hashtags.model

import com.google.gson.annotations.SerializedName

/** One entry of the remote config's "shortcuts_limit" array: how many shortcuts of a type show. */
data class ShortcutLimit(
    @SerializedName("shortcut_type") var shortcutType: Int? = null,
    @SerializedName("limit") var limit: Int? = null,
)
