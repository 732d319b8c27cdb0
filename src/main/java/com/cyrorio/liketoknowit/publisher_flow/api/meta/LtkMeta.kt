package com.cyrorio.liketoknowit.publisher_flow.api.meta

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Paging of a list of LTKs: [next] (kept as [lastId] by its readers) is the cursor of the next
 * page, [nextUrl] its address; both are empty on the last page.
 */
class LtkMeta(
    @SerializedName("next_url") var nextUrl: String = "",
    @SerializedName("next") var next: String? = null,
    @SerializedName("last_id") var lastId: String = ""
) : Serializable
