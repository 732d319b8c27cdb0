/*
 * Gson model of a deeplink lookup reply: the link url and whether it was found.
 */
package com.cyrorio.liketoknowit.deeplinktracker

import com.google.gson.annotations.SerializedName

data class NewSchemaDeeplinkResponse(
    @SerializedName("link_url")
    var linkUrl: String,
    @SerializedName("found")
    var found: Boolean
)
