/*
 * Holds products for Gson and Serializable, and offers a constructor that fills the list from
 * product ids when no products were given.
 */
package com.cyrorio.liketoknowit.discover.api.model

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.google.gson.annotations.SerializedName
import common.CoroutineScope
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repo.ProductRepo

/**
 * A list of products, as the products endpoint answers and as the product card is handed them.
 */
class Products(
    @SerializedName("products") var products: MutableList<Product> = mutableListOf(),
) : Serializable {

    /**
     * The given [products]; when there are none, the products of [productIds] are fetched in the
     * background and become this list. [onReady] gets the list on the main thread (null when the
     * fetch failed).
     */
    constructor(
        products: MutableList<Product> = mutableListOf(),
        productIds: List<String> = emptyList(),
        onReady: (List<Product>?) -> Unit,
    ) : this(products) {
        // No fetch happens when products were given or there are no ids. For example, empty
        // products with empty ids call onReady at once, on the caller's thread, with the empty
        // list.
        if (products.isNotEmpty() || productIds.isEmpty()) {
            onReady(products)
        } else {
            // Runs on the IO scope from common.CoroutineScope, which is not tied to any screen's
            // lifecycle.
            CoroutineScope.ioScope.launch {
                // Network products are converted with Product.fromKtor; a null data or products
                // field gives null.
                val fetched = ProductRepo().fetchProducts(productIds, IsFeatureFlag.useNetworkCache())
                    .data?.products?.map { Product().fromKtor(it) }?.toMutableList()
                // When nothing was fetched, the list stays empty, as constructed.
                if (fetched != null) this@Products.products = fetched
                // onReady always runs on the main thread, so it may touch views; it receives null
                // when the fetch gave nothing.
                withContext(Dispatchers.Main) { onReady(fetched) }
            }
        }
    }
}
