package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A retailer (advertiser) creators can link products of, with its sites and the commission rate
 * it pays, in percent.
 */
class Advertiser(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("display_name") var displayName: String = "",
    @SerializedName("url") var url: String = "",
    @SerializedName("urls") var urls: List<String> = listOf(),
    @SerializedName("commission") var commission: String? = null,
    @SerializedName("logo_url") var avatarUrl: String? = null
) : Serializable {

    /** The retailer's main site: its url, else its first listed site. */
    fun preferredUrl(): String = url.ifBlank { urls.firstOrNull { it.isNotBlank() } ?: "" }
}
