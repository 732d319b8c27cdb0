/*
 * Pairs an LtkWithPublisher with its ProductCarouselVM state and adds no behavior of its own.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class ExactSimilarProductsVM (
    val ltkWithPublisher: LtkWithPublisher,
    val productCarouselState: ProductCarouselVM
){

}
