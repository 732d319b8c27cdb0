package com.cyrorio.liketoknowit.deeplinktracker

import com.google.gson.annotations.SerializedName

/**
 * One redirect of a short link: where it led.
 */
data class Redirects(
    @SerializedName("url") var url: String? = null,
    @SerializedName("source") var source: String? = null,
    /** The kind of redirect, the ordinal of ShopNow.RedirectsType. */
    @SerializedName("type") var type: Int? = null,
)
