/*
 * Fetches products for a list of ids through the injected Api and decodes the returned JSON into
 * Products. The result is wrapped with a response code and an api data source, so a failed decode
 * yields an Error code instead of a thrown exception.
 */
package repo

import common.Repo
import common.api.Api
import common.getFormat
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.Products
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProductRepo : KoinComponent {
    val repo: Repo by inject()
    private val api: Api by inject()

    suspend fun fetchProducts(productIds: List<String>, useCacheFeatureFlag: Boolean): ResponseDataObject<Products> {
        // Starts empty so that a failed decode still returns non-null Products.
        var products = Products()
        var code = ResponseCode.Ok
        // An empty id list returns Ok with empty Products and makes no api call.
        if (productIds.isEmpty()) return ResponseDataObject(code, ResponseDataSource.api, products)

        try {
            val json = getFormat()
            val model = json.decodeFromString(Products.serializer(), api.product.fetchProductsByIds(productIds, useCacheFeatureFlag))
            products = model
        } catch (ex: SerializationException) {
            code = ResponseCode.Error
        }

        return ResponseDataObject(code, ResponseDataSource.api, products)
    }
}
