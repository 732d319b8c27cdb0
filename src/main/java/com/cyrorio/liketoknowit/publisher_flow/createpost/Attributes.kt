/*
 * Carries optional string attributes of a created post. Every field defaults to null, so an object
 * still builds when any key is missing.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class Attributes(
    @SerializedName("additionalProp1")
    var additionalProp1: String? = null,
    @SerializedName("additionalProp2")
    var additionalProp2: String? = null,
    @SerializedName("additionalProp3")
    var additionalProp3: String? = null,
    @SerializedName("has_added_music")
    var hasAddedMusic: String? = null,
    @SerializedName("has_media_edits")
    var hasMediaEdits: String? = null,
    @SerializedName("location_display_name")
    var locationDisplayName: String? = null,
    @SerializedName("source")
    var source: String? = null
): java.io.Serializable
