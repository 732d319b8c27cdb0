/*
 * A like is encoded with kotlinx.serialization for requests and read with Gson elsewhere. The
 * paired annotations keep both libraries on the same JSON keys.
 */
package models

import com.google.gson.annotations.SerializedName
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A like (save) of a post. Its JSON is also read with Gson into the legacy like model, so both
 * libraries use the same names.
 */
@Serializable
data class Like(
    @SerialName("ltk_id") @SerializedName("ltk_id") var postId: String = "",
    @SerialName("type") @SerializedName("type") var likeType: String? = null,
    @SerialName("network") @SerializedName("network") var network: String? = null,
    var id: String? = null,
) {
    /** The form the like request is built in: interaction type, post id and network. */
    constructor(it_type: String, it_ltkId: String, it_uri: String) :
        this(postId = it_ltkId, likeType = it_type, network = it_uri)

    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
