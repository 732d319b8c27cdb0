package com.cyrorio.liketoknowit.publisher_flow.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user to link to a profile.
 */
data class ApiRequestRsUserId(
    @SerializedName("rs_user_id") val rsUserId: String
) : Serializable
