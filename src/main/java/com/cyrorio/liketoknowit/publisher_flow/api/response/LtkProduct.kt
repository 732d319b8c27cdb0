/*
 * Gson-mapped product entry of a publisher post that also acts as an IPublisherProduct. The same
 * object can be filled from a discover Product, from a creator post response or from another
 * IPublisherProduct, and it can be turned back into a Product. Each fill method changes the
 * receiver and returns it, so callers call it on a new instance. Display values such as retailer
 * and price live in transient fields that are set in code. Equality, hashing and ordering are
 * written by hand instead of using the data class defaults.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.Links
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.model.getExactSimilar
import models.CreatorPostResponse
import java.io.Serializable

data class LtkProduct(
    @SerializedName("id")
    var id: LtkProductId?= null,
    @SerializedName("position")
    var position: Int? = null,
    @SerializedName("image_url")
    var theImageUrl: String? = null,
    @SerializedName("links")
    var links: Links? = null,
    @SerializedName("ltk_product_id")
    var ltkProductId: String = "",
    @SerializedName("matching")
    var matching: String? = null,
    @SerializedName("retailer_id")
    var retailerId: String? = null,
    @SerializedName("retailer_display_name")
    var retailerDisplayName: String? = null,
) : Serializable, IPublisherProduct {

    /**
     * Worked out once when the object is built, so assigning matching later does not update it;
     * copy and the post overload of toKtor set it again themselves.
     */
    override var mExactSimilar: ExactSimilar = getExactSimilar(matching)

    /**
     * Transient fields are left out of Java serialization and, by default, out of Gson. They hold
     * display text set in code and start out empty.
     */
    @Transient
    var desciption: String = ""

    @Transient
    var retailer: String = ""

    @Transient
    var price: String = ""

    @Transient
    var estimatedCommission: String = ""

    override val theProductId: String
        get() = ltkProductId

    override val imageUrl: String?
        get() = theImageUrl

    override val description: String
        get() = desciption

    /**
     * The context argument is not used by these three getters; each one returns its transient
     * field as last set.
     */
    override fun getRetailer(context: Context): String = retailer

    override fun getProductPrice(context: Context): String = price

    override fun getEstimatedCommission(context: Context): String = estimatedCommission

    /**
     * Overwrites this instance from any IPublisherProduct. An existing id object is updated in
     * place, and otherwise a new one is made. Calling it without pos sets position to null.
     */
    fun copy(product: IPublisherProduct, pos: Int? = null): LtkProduct {
        this.id?.let { it.id = product.theProductId }
            ?: run { id = LtkProductId(product.theProductId) }
        this.position = pos
        this.theImageUrl = product.imageUrl
        this.ltkProductId = product.theProductId
        this.matching = product.mExactSimilar.name
        this.mExactSimilar = product.mExactSimilar
        return this
    }

    /**
     * Fills this instance from a discover Product; a null ltkId becomes an empty string.
     */
    fun toKtor(from: Product, pos: Int): LtkProduct {
        this.id = LtkProductId(from.id)
        this.position = pos
        this.theImageUrl = from.imageUrl
        this.links = from.links
        this.ltkProductId = from.ltkId ?: ""
        this.matching = from.matching
        return this
    }

    /**
     * Takes the post product at index pos. ltkProductId gets the post's id, so every product
     * filled from the same post shares it, and the image comes from getProductImage with the
     * post's media objects.
     */
    fun toKtor(from: CreatorPostResponse, pos: Int): LtkProduct {
        // Leaves this product unchanged when there is no post product at the given position
        from.postProducts?.getOrNull(pos)?.let { postProduct ->
            this.id = LtkProductId(postProduct.id)
            this.position = pos
            this.theImageUrl = getProductImage(postProduct, from.mediaObjects)
            this.ltkProductId = from.post?.id ?: ""
            this.matching = from.postProducts?.getOrNull(pos)?.matchType
            mExactSimilar = getExactSimilar(matching)
            return this
        } ?: LtkProduct()
        return this
    }

    /**
     * Builds a discover Product that holds only id, matching and links; a missing id becomes an
     * empty string.
     */
    fun cp(): Product {
        val thisProduct = Product()
        thisProduct.id = id?.id ?: ""
        thisProduct.matching = matching
        thisProduct.links = links

        return thisProduct
    }

    /**
     * Ids are compared ignoring case, and a missing id counts as "1", so two products with no ids
     * can be equal. For example, ids "AB1" and "ab1" match if the other listed fields also match.
     * Image URLs are compared ignoring case as well.
     */
    override fun equals(other: Any?): Boolean {
        if (other is LtkProduct) {
            return (id?.id ?: "1")
                .equals(other.id?.id ?: "1", ignoreCase = true) &&
                this.desciption == other.desciption &&
                this.retailer == other.retailer &&
                this.theImageUrl.equals(other.theImageUrl, ignoreCase = true) &&
                this.price == other.price &&
                this.estimatedCommission == other.estimatedCommission &&
                this.matching == other.matching
        }
        return false
    }

    /**
     * Folds each field into the result by multiplying by 31 before adding it, using 0 for null
     * values.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (position ?: 0)
        result = 31 * result + (theImageUrl?.hashCode() ?: 0)
        result = 31 * result + (links?.hashCode() ?: 0)
        result = 31 * result + ltkProductId.hashCode()
        result = 31 * result + (matching?.hashCode() ?: 0)
        result = 31 * result + desciption.hashCode()
        result = 31 * result + retailer.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + estimatedCommission.hashCode()
        return result
    }

    /**
     * Orders LtkProducts by their product id string. Any other IPublisherProduct gets -1, which
     * puts this one first.
     */
    override fun compareTo(other: IPublisherProduct): Int {
        if (other is LtkProduct) {
            return theProductId.compareTo(other.theProductId)
        }
        return -1
    }
}
