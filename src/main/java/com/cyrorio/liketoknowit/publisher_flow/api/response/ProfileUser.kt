package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user linked to a creator profile (its owner or a contributor).
 */
data class ProfileUser(
    @SerializedName("id") var id: String? = null,
    @SerializedName("profile_id") var profileId: String? = null,
    @SerializedName("rs_user_id") var rsUserId: String? = null,
    @SerializedName("sigil_id") var sigilId: String? = null,
    @SerializedName("status") var status: String? = null
) : Serializable
