package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Paging of a collections answer: the cursor of the next page, null on the last.
 */
data class Meta(@SerializedName("next") var next: String? = null) : Serializable
