package com.cyrorio.liketoknowit.wishcollection.api

/** The price-data request options under the name the saved-products loader uses. */
typealias ApiRequestPriceData = ApiRequestWishPriceData
