/*
 * Mutable holder filled field by field; strings default to empty and counts to 0, so unset search
 * or like data reads as blank rather than null.
 */
package com.cyrorio.liketoknowit.productcard

import com.cyrorio.liketoknowit.discover.api.model.Products

/**
 * What is tracked about a product carousel: the post and creator, the products, and how the
 * user got there (a like on a network, a search).
 */
class CarouselData {
    var ltkId: String = ""
    var publisherId: String = ""
    var productId: String = ""
    var products: Products? = null
    var productCount: Int = 0
    var likeNetwork: String = ""
    var likeType: String = ""
    var searchTerm: String = ""
    var searchType: String = ""
    var searchIndex: Int = 0
}
