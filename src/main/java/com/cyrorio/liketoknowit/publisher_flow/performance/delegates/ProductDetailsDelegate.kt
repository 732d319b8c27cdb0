/*
 * An implementer opens the details screen for a product item chosen from the performance list.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance.delegates

import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProduct

/**
 * Opens the details of a product of the creator's performance list.
 */
interface ProductDetailsDelegate {
    fun showProductDetailsFragment(item: ApiResponseProduct)
}
