/*
 * Holds one wished-for product. Gson reads it from JSON, fromKtor fills it from a models.Wish, or
 * the companion builds a placeholder around a product. Equality and hashing look only at
 * productId, ignoring case, so hashed sets and maps keep one wish per product whatever the other
 * fields hold. deepEquals compares the fields one by one. compareTo orders wishes by their parsed
 * created date.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.DateConverter
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.io.Serializable
import java.text.ParseException
import java.util.Date
import java.util.UUID
import timber.log.Timber

/**
 * This is a data class, but equals, hashCode and toString are overridden by hand. copy() and
 * componentN still cover only the constructor properties.
 */
data class Wish(

    @SerializedName("id")
    var id: String = "",

    @SerializedName(value = "ltk_id", alternate = ["content_id"])
    var ltkId: String? = null,

    @SerializedName(value = "ltk_product_id", alternate = ["content_product_id"])
    var productId: String = "",

    @SerializedName("product_id")
    var productDetailsId: String? = null,

    @SerializedName("retailer_id")
    var retailerId: String? = null,

    @SerializedName("price_percent_change")
    var pricePercentChange: Double? = null,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("current_price")
    var currentPrice: Double? = null,

    @SerializedName("previous_price")
    var previousPrice: Double? = null,

    @SerializedName("created_at")
    var dateWishedFor: String? = DateConverter.toDate(System.currentTimeMillis()),

    @SerializedName("updated_at")
    var dateWishUpdated: String? = DateConverter.toDate(System.currentTimeMillis()),

    @SerializedName("u_at")
    var uAt: Long = DateConverter.toTimestamp(dateWishedFor),

    @SerializedName("c_at")
    var cAt: Long = DateConverter.toTimestamp(dateWishUpdated),

    @SerializedName("removed")
    var removed: Boolean = false
) : Serializable, Comparable<Wish> {
    /**
     * These body properties are not constructor parameters, so copy() does not carry them over and
     * Gson sees no SerializedName on them.
     */
    var contentType: String? = null
    var ltkWithPublisher: LtkWithPublisher? = null
    var product: Product? = null
    var userId: String? = null
    var ranking: Int? = 0

    /**
     * Overwrites this instance in place and returns it for chaining. A null source leaves every
     * field unchanged. uAt and cAt keep their values from construction and are not recomputed from
     * the new date strings. ltkWithPublisher is never set here.
     */
    fun fromKtor(from: models.Wish?): Wish = apply {
        if (from != null) {
            this.id = from.id
            this.ltkId = from.ltkId
            this.productId = from.productId
            this.productDetailsId = from.productDetailsId
            this.retailerId = from.retailerId
            this.pricePercentChange = from.pricePercentChange
            this.currency = from.currency
            this.currentPrice = from.currentPrice
            this.previousPrice = from.previousPrice
            this.dateWishedFor = from.dateWishedFor
            this.dateWishUpdated = from.dateWishUpdated
            this.removed = from.removed
            this.contentType = from.contentType
            this.userId = from.userId
            this.ranking = from.ranking
            // Builds a fresh Product from the source product rather than reusing the existing one.
            this.product = Product().fromKtor(from.product)
        }
    }

    companion object {
        /**
         * Reuses the wish already attached to the product when there is one, copied so the
         * original is not mutated. Otherwise it builds a new wish with an empty id.
         */
        fun createFakeWishFromProduct(ltkWithProduct: LtkWithProduct): Wish {
            val fakeWish: Wish =
                ltkWithProduct.product.wish?.copy()
                    ?: Wish().apply {
                        this.id = ""
                        this.retailerId = ltkWithProduct.product.retailerDisplayName ?: ""
                        this.productDetailsId = ltkWithProduct.product.productDetailsId
                        this.ltkId = ltkWithProduct.product.ltkId ?: ""
                        this.productId = ltkWithProduct.product.id
                        this.product = ltkWithProduct.product
                    }
            // This assignment is needed on the copy path because copy() leaves the body property
            // product at null.
            fakeWish.product = ltkWithProduct.product
            return fakeWish
        }

        /**
         * Wraps a copy of the product with an Ltk whose id is the product's ltkId, or "" when that
         * is null. The first overload reads only the product from this wrapper.
         */
        fun createFakeWishFromProduct(product: Product): Wish {
            val ltk: Ltk = Ltk().apply {
                id = product.ltkId ?: ""
            }
            return createFakeWishFromProduct(LtkWithProduct(LtkWithPublisher().apply { this.ltk = ltk }, product.copy()))
        }
    }

    /**
     * If either dateWishedFor is null or does not parse, the parse throws, the catch returns 0,
     * and the two wishes rank as equal. The result can be 0 for wishes whose equals is false, so
     * this ordering does not match equals.
     */
    override fun compareTo(other: Wish): Int {
        return try {
            val date: Date? = DateFormat.API_DATE_FORMAT.parse(this.dateWishedFor ?: "")
            val dateToCompare: Date? = DateFormat.API_DATE_FORMAT.parse(other.dateWishedFor ?: "")

            date?.compareTo(dateToCompare) ?: -1
        } catch (e: ParseException) {
            Timber.e(e)
            0
        } catch (e: Exception) {
            Timber.e(e)
            0
        }
    }

    /**
     * Like equals, the hash reads only the productId, ignoring case.
     */
    override fun hashCode(): Int {
        // Example: productIds "AB1" and "ab1" both hash "ab1", which keeps hashing consistent with
        // the case-insensitive equals below.
        return productId.lowercase().hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Wish) {
            other.productId?.equals(productId, true) ?: false
        } else {
            false
        }
    }

    /**
     * Product is compared only through productDetails. If this wish has no ltkWithPublisher or
     * ltk, the final clause is null == true, which is false, so the whole result is false. That
     * holds even when other also lacks one. A missing ltk on other is replaced by a blank Ltk().
     */
    fun deepEquals(other: Any?): Boolean {
        if (other !is Wish) return false
        return with(KotlinExtensions) {
            id.eq(other.id) &&
                    ltkId.eq(other.ltkId, true) &&
                    productId.eq(other.productId, true) &&
                    retailerId.eq(other.retailerId, true) &&
                    pricePercentChange == other.pricePercentChange &&
                    currentPrice == other.currentPrice &&
                    previousPrice == other.previousPrice &&
                    currency.eq(other.currency, true) &&
                    dateWishedFor.eq(other.dateWishedFor, true) &&
                    dateWishUpdated.eq(other.dateWishUpdated, true) &&
                    uAt == other.uAt &&
                    cAt == other.cAt &&
                    removed == other.removed &&
                    userId == other.userId &&
                    contentType == other.contentType &&
                    ranking == other.ranking &&
                    product?.productDetails == other.product?.productDetails &&
                    ltkWithPublisher?.ltk?.deepEquals(other.ltkWithPublisher?.ltk ?: (Ltk())) == true
        }
    }

    /**
     * A new random UUID is drawn on each call, so two calls give LTKs with different ids. A
     * missing product becomes a blank Product().
     */
    fun toLtkWithProduct(): LtkWithProduct {
        // Placeholder LTK that only carries this wish's product
        val ltk = Ltk(
            id = UUID.randomUUID().toString(),
            productIds = listOf(this@Wish.productId)
        )
        val ltkWithPublisher: LtkWithPublisher = LtkWithPublisher(ltk)
        val product = this.product ?: Product()

        return LtkWithProduct(ltkWithPublisher, product)
    }

    /**
     * The body properties, such as product, userId and ranking, are left out of this text.
     */
    override fun toString(): String {
        return "Wish(id=$id, ltkId=$ltkId, productId=$productId, productDetailsId=$productDetailsId, retailerId=$retailerId, pricePercentChange=$pricePercentChange, currency=$currency, currentPrice=$currentPrice, previousPrice=$previousPrice, dateWishedFor=$dateWishedFor, dateWishUpdated=$dateWishUpdated, uAt=$uAt, cAt=$cAt, removed=$removed)"
    }
}
