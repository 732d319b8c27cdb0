/*
 * products may return null as well as a list, so callers must handle both.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.delegates

import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct

/**
 * The products list of the post being created.
 */
interface ProductsViewDelegate {
    fun products(): List<IPublisherProduct>?
    fun selectAll()
}
