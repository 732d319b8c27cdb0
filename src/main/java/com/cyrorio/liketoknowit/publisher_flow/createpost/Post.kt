package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A post of a posts page (PostsResponse.posts) or of a single-post response (PostResponseMain.post).
 * Every field is nullable with a null default, so JSON missing any key still decodes.
 */
@Serializable
data class Post(
    @SerializedName("id")
    var id: String? = null,
    @SerialName("profile_id")
    @SerializedName("profile_id")
    var profileId: String? = null,
    @SerialName("pinned_at")
    @SerializedName("pinned_at")
    var pinnedAt: String? = null
) : java.io.Serializable
