/*
 * Describes the outcome of one redirect step as a serializable record, with snake_case JSON keys
 * fixed by the SerialName annotations rather than by the Kotlin property names.
 */
package api.deeplink

import common.getFormat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RedirectStatusRequest(
    @SerialName("redirect_type")
    var redirectType: Int,

    @SerialName("redirect_success")
    var redirectSuccess: Int,

    @SerialName("click_id")
    var clickId: String,

    @SerialName("url")
    var url: String,

    @SerialName("redirect_index")
    var redirectIndex: Int,

    @SerialName("redirect_total")
    var redirectTotal: Int,
) {
    /**
     * Encodes through the shared getFormat configuration, so encoding options come from that one
     * place.
     */
    fun toJsonString(): String =
        getFormat().encodeToString(serializer(), this)
}
