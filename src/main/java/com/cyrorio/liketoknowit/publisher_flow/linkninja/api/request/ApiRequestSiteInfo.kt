/*
 * Pairs a page URL with a DOM string as read-only request data; both default to empty.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiRequestSiteInfo(
        @SerializedName("url") val url: String = "",
        @SerializedName("dom") val dom: String = ""
): Serializable
