/*
 * Thin wrapper that subscribes the helper's retailer-product calls on the io scheduler and
 * delivers their results on the Android main thread.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia

import com.cyrorio.liketoknowit.publisher_flow.algolia.api.RetailerProductsApiHelper
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestAlgoliaData
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseRetailerProductReferences
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestProductDataForReferences
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Gets the retailer product references a post links to. Results arrive on the main thread; null
 * when nobody is signed in.
 */
class RetailerProductRepository(private val retailerProductsApiHelper: RetailerProductsApiHelper) {

    /**
     * A null from the helper passes straight through the ?. chain, so callers must handle a null
     * return as well as errors.
     */
    fun algoliaProductToRetailProduct(product: ApiRequestAlgoliaData): Single<ApiResponseRetailerProductReferences>? =
        retailerProductsApiHelper.algoliaProductToRetailProduct(product)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())

    /**
     * Same scheduling as above; the helper sends this one to the plain retailer_product_references
     * endpoint.
     */
    fun linkNinjaProductToRetailProduct(product: ApiRequestProductDataForReferences): Single<ApiResponseRetailerProductReferences>? =
        retailerProductsApiHelper.linkNinjaProductToRetailProduct(product)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
}
