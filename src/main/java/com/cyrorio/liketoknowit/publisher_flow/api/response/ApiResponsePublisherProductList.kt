/*
 * Holds the products a creator can pick from in a linked map keyed by product id, so insertion
 * order is the display order. The mapping functions fill productResponse directly. mProducts
 * filters it by concrete product type, addAll merges a later page into it, and toAlgoliadMap
 * builds such a map from Algolia hits. Favorites and folders travel with the product page.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.algolia.model.AlgoliaProduct
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import java.io.Serializable

/**
 * Products a creator can add to a post, keyed by product id in the order they came, with the
 * favorites and folders they were listed from.
 */
class ApiResponsePublisherProductList(
    @SerializedName("products") var productResponse: MutableMap<String, IPublisherProduct> = linkedMapOf()
) : Serializable {

    var favorites: ApiResponsePublisherFavoritesList = ApiResponsePublisherFavoritesList()

    var folders: ApiResponsePublisherFolders = ApiResponsePublisherFolders()

    /** True for the first page of a listing, which replaces what was shown. */
    var mIsFirstSetOfData: Boolean = true

    /** The favorite products among the products. */
    val products: Map<String, FavoriteProduct>
        get() = mProducts(FavoriteProduct::class.java)

    /** The products of the given type, keyed by product id. */
    fun <T : IPublisherProduct> mProducts(clazz: Class<T>): Map<String, T> {
        // A linked map keeps the order of productResponse; products of other types are skipped, so
        // an empty map comes back when none match.
        val result = linkedMapOf<String, T>()
        productResponse.forEach { (id, product) ->
            if (clazz.isInstance(product)) result[id] = clazz.cast(product)
        }
        return result
    }

    /** Appends the products of [other]; a product already listed keeps its place. */
    fun addAll(other: ApiResponsePublisherProductList) {
        // putIfAbsent drops a repeated id from the later page: if page one has a, b and page two
        // has b, c, the result is a, b, c, keeping page one's b.
        other.productResponse.forEach { (id, product) -> productResponse.putIfAbsent(id, product) }
    }

    companion object {
        /** Keys Algolia product hits by their object id. */
        fun toAlgoliadMap(hits: List<AlgoliaProduct>?): MutableMap<String, IPublisherProduct> {
            val map = linkedMapOf<String, IPublisherProduct>()
            // A null hit list gives an empty map; a repeated object id keeps its first position
            // but takes the later hit's value.
            hits?.forEach { map[it.objectId] = it }
            return map
        }
    }
}
