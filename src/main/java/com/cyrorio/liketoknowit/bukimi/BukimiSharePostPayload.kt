/*
 * Holds a post id, its share type and optional override text, which is null by default.
 */
package com.cyrorio.liketoknowit.bukimi

import com.google.gson.annotations.SerializedName

data class BukimiSharePostPayload(
    val postId: String,
    val shareType: String,
    @SerializedName("shareTextOverride")
    val shareTextOverride: String? = null
)
