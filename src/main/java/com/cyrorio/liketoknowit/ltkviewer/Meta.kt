/*
 * Gson model for a JSON object with a single optional next field.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("next") var next: String? = null,
)
