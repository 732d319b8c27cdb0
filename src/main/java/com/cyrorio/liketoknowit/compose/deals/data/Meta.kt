/*
 * Paging metadata that Gson reads from a deals response.
 */
package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("next")
    var next: String? = null
)
