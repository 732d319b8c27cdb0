/*
 * Holds one product attached to a post, read from snake_case JSON through the Gson field names and
 * also marked for kotlinx and Java serialization. Every field is nullable, and the
 * IPublisherProduct members adapt them: missing strings become empty strings, matchType maps to
 * and from ExactSimilar, and products compare by their serialized JSON.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.model.getExactSimilar
import com.cyrorio.liketoknowit.utilities.GsonRs

import kotlinx.serialization.Serializable

@Serializable
data class PostProductMain(
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("link_url")
    var linkUrl: String? = null,
    @SerializedName("match_type")
    var matchType: String? = null,
    @SerializedName("matches")
    var matches: List<ResponseMatch>? = null,
    @SerializedName("media_object_ids")
    var mediaObjectIds: List<String>? = null,
    @SerializedName("position")
    var position: Int? = null,
    @SerializedName("post_id")
    var postId: String? = null,
    @SerializedName("product_reference_id")
    var productReferenceId: String? = null,
    @SerializedName("retailer_display_name")
    var retailerDisplayName: String? = null,
    @SerializedName("retailer_id")
    var retailerId: String? = null,
    @SerializedName("retailer_parent_id")
    var retailerParentId: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("image_url")
    var productImageUrl: String? = null,
    @SerializedName("name")
    var productName: String? = null,
    @SerializedName("price")
    var productPrice: String? = null
) : java.io.Serializable, IPublisherProduct {

    /**
     * The setter stores the ExactSimilar constant's name in lowercase, and the getter parses
     * matchType back through getExactSimilar, so the two stay in sync through that one string
     * field.
     */
    override var mExactSimilar: ExactSimilar
        get() = matchType.getExactSimilar()
        set(value) = value.name.lowercase().let { matchType = it }

    /**
     * A null id yields an empty string, so callers never receive null here.
     */
    override val theProductId: String
        get() = id ?: ""

    override val imageUrl: String?
        get() = productImageUrl

    override val description: String
        get() = productName ?: ""

    override val theProductUrl: String
        get() = linkUrl ?: ""

    /**
     * The context parameter is not read; the result is the stored display name or an empty string.
     */
    override fun getRetailer(context: Context): String = retailerDisplayName ?: ""

    override fun getProductPrice(context: Context): String = productPrice ?: ""

    // Products are ordered by their JSON representation.
    override fun compareTo(other: IPublisherProduct): Int {
        // Both sides are serialized with the same Gson instance, so any IPublisherProduct
        // implementation can be compared.
        val thisJson = GsonRs.getGsonRs().toJson(this)
        val otherJson = GsonRs.getGsonRs().toJson(other)
        // The comparison is lexicographic on the JSON text, so identical serialized content
        // returns zero.
        return thisJson.compareTo(otherJson)
    }

}
