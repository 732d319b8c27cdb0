package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The profiles a creator administers or contributes to.
 */
class ApiResponseProfileList(
    @SerializedName("profiles") var mProfiles: List<PublisherProfile>? = null
) : Serializable
