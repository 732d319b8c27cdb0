/*
 * Gson fills id from the JSON key id, or leaves it null.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.google.gson.annotations.SerializedName

/**
 * The id of a recommended LTK.
 */
class ApiResponseLtkId {
    @SerializedName("id")
    var id: String? = null
}
