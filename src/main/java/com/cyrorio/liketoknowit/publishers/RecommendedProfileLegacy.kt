/*
 * Gson fills the fields from the snake_case JSON keys and leaves missing ones null; being
 * Serializable, an instance can travel in a Bundle.
 */
package com.cyrorio.liketoknowit.publishers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Why a creator is recommended: the reason ("liked", "screenshot", ...) and, for a like, its
 * type and the network it was made on.
 */
class RecommendedProfileLegacy : Serializable {
    @SerializedName("profile_id")
    var profileId: String? = null

    @SerializedName("reason")
    var reason: String? = null

    @SerializedName("like_type")
    var likeType: String? = null

    @SerializedName("like_network")
    var likeNetwork: String? = null
}
