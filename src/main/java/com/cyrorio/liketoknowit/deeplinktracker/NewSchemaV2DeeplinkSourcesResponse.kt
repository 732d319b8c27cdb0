/*
 * Gson model of a deeplink sources reply: a list of redirects and an optional reference string.
 */
package com.cyrorio.liketoknowit.deeplinktracker

import com.google.gson.annotations.SerializedName

data class NewSchemaV2DeeplinkSourcesResponse(
    @SerializedName("redirects")
    var redirects: ArrayList<Redirects>,
    @SerializedName("reference")
    var reference: String?
)
