package com.cyrorio.liketoknowit.deeplinktracker

import com.google.gson.annotations.SerializedName

/**
 * One redirect of a short link: where it led.
 */
data class Redirects(
    @SerializedName("url") var url: String? = null,
    @SerializedName("source") var source: String? = null,
)
