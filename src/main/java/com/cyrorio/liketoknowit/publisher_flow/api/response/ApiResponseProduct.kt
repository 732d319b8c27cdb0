/*
 * Models one product row of an analytics response, with each field defaulting to an empty string
 * or zero. copyToFavoriteProduct builds a FavoriteProduct through a Gson round trip, and equals
 * and hashCode both cover the same thirteen fields, id included.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.utilities.GsonRs

import java.io.Serializable

data class ApiResponseProduct(
        @SerializedName("advertiser") val advertiser: String = "",
        @SerializedName("clicks") val clicks: Int = 0,
        @SerializedName("commission") val commission: String = "",
        @SerializedName("commission_earned") val commissionEarned: String = "",
        @SerializedName("commission_earned_raw") val commissionEarnedRaw: Double = 0.00,
        @SerializedName("designer") val designer: String = "",
        @SerializedName("id") val id: String = "",
        @SerializedName("img") val image: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("price") val price: String = "",
        @SerializedName("request") val request: String = "",
        @SerializedName("sales") val sales: Int = 0,
        @SerializedName("type") val type: Int = 0
) : Serializable {
    fun copyToFavoriteProduct(): FavoriteProduct {
        // Serializes this object and parses the JSON as FavoriteProduct, so only fields whose JSON
        // names match carry over; the three assignments below then set id, image and name
        // explicitly.
        val productCopy = GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(this), FavoriteProduct::class.java)
        productCopy.productId = id
        productCopy.productImage = image
        productCopy.productName = name
        return productCopy
    }

    override fun equals(other: Any?): Boolean {
        // Checks the same fields that hashCode mixes, so products that are equal always produce
        // the same hash.
        return other is ApiResponseProduct && id == other.id && advertiser == other.advertiser
                && clicks == other.clicks && commission == other.commission
                && commissionEarned == other.commissionEarned
                && commissionEarnedRaw == other.commissionEarnedRaw
                && designer == other.designer && image == other.image
                && name == other.name && price == other.price
                && request == other.request && sales == other.sales && type == other.type
    }

    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 and adds the next field's hash, and Int
        // overflow simply wraps; for example, advertiser "" gives 0, and clicks 2 then gives
        // 31*0+2 = 2.
        var result = advertiser.hashCode()
        result = 31 * result + clicks
        result = 31 * result + commission.hashCode()
        result = 31 * result + commissionEarned.hashCode()
        result = 31 * result + commissionEarnedRaw.hashCode()
        result = 31 * result + designer.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + request.hashCode()
        result = 31 * result + sales
        result = 31 * result + type
        return result
    }
}
