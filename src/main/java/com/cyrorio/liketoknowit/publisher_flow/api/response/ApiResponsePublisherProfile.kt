package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A profile created or updated by the ltk-web API.
 */
data class ApiResponsePublisherProfile(
    @SerializedName("profile") var profile: PublisherProfile? = null
) : Serializable
