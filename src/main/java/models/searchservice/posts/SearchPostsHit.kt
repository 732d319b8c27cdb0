/*
 * Holds one post search hit as decoded from JSON by the shared `format` serializer, with each
 * nullable property given a default that fills in when its key is absent. Decoding in place goes
 * through a temporary instance whose values are copied onto this one, and encoding uses the same
 * `format`.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import models.searchservice.product.SearchProduct
import org.koin.core.component.KoinComponent

@Serializable
class SearchPostsHit(

    var collage: Boolean? = false,
    var count: Double? = 0.0,
    @SerialName("country_code")
    var countryCode: String? = "",
    @SerialName("date_timestamp")
    var dateTimeStamp: Int? = 0,
    @SerialName("deleted")
    var delete: Boolean? = false,
    @SerialName("hero_image_height")
    var heroImageHeight: Int? = 0,
    @SerialName("hero_image_width")
    var heroImageWidth: Int? = 0,
    @SerialName("image_link")
    var imageLink: String? = "",
    @SerialName("media_type")
    var mediaType: String? = "",
    @SerialName("objectID")
    var objectId: String? = "",
    @SerialName("post_profile_display")
    var postProfileDisplay: String? = "",
    @SerialName("post_profile_id")
    var postProfileId: String? = "",
    @SerialName("related_products")
    var relatedProducts: List<SearchProduct>? = listOf(),
    var products: List<SearchProduct>? = listOf(),
    var searchable: Boolean? = true,
    var type: String? = "post",

    var caption: String? = "",
    @SerialName("post_id")
    var postId: String? = "",
    @SerialName("product_id")
    var productId: String? = "",
    @SerialName("has_posts")
    var hasPosts: Boolean? = false

) : KoinComponent{

    var clearList: Boolean = false

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decoding finishes before any assignment, so malformed JSON throws and leaves this object
     * unchanged. Copying field by field updates the object that existing references already point
     * to.
     */
    fun fromJsonString(jsonString: String) {
        var hit = format.decodeFromString<SearchPostsHit>(jsonString)
        collage = hit.collage
        count = hit.count
        countryCode = hit.countryCode
        dateTimeStamp = hit.dateTimeStamp
        delete = hit.delete
        heroImageWidth = hit.heroImageWidth
        heroImageHeight = hit.heroImageHeight
        imageLink = hit.imageLink
        mediaType = hit.mediaType
        objectId = hit.objectId
        postProfileDisplay = hit.postProfileDisplay
        postProfileId = hit.postProfileId
        relatedProducts = hit.relatedProducts
        products = hit.products
        searchable = hit.searchable
        type = hit.type

        caption = hit.caption
        postId = hit.postId
        productId = hit.productId
        hasPosts = hit.hasPosts

    }

    /**
     * Returns null when products is null; otherwise one entry per product, with "" for a null id.
     * For ids [a, null] the result is ["a", ""].
     */
    fun productIds(): List<String>? {
        return products?.map {
            it.id ?: ""
        }
    }

}
