package com.cyrorio.liketoknowit.wishcollection.model

/** A list with the images and retailer names of its first products. */
typealias WishCollectionPlusTopImages = WishCollectionPlusTopImagesLegacy
