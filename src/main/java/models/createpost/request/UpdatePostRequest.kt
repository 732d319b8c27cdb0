/*
 * Carries a partial post update. Callers set only the fields they change and then call
 * toJsonString for the PATCH body.
 */
package models.createpost.request

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of PATCH posts/{id}: only the fields that change are set; the others stay null.
 */
@Serializable
data class UpdatePostRequest(
    var title: String? = null,
    var caption: String? = null,
    var state: String? = null,
    @SerialName("date_scheduled") var dateScheduled: String? = null,
    @SerialName("accepted_copyright_terms") var acceptedCopyrightTerms: Boolean? = null,
    var attributes: ArrayList<Attributes>? = null,
    @SerialName("media_updates") var mediaUpdates: ArrayList<Media>? = null,
    var pinned: Boolean? = null,
    @SerialName("product_updates") var productUpdates: MutableList<ProductUpdate>? = mutableListOf(),
) {
    /**
     * Uses explicitNullsFormat, not the shared format that the other request bodies use. How null
     * fields are written follows from that format's settings.
     */
    fun toJsonString(): String = explicitNullsFormat.encodeToString(serializer(), this)
}
