package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * Answer holding one list.
 */
class ApiResponseWishCollection(
    @SerializedName("wish_collection") var wishCollection: WishCollection? = null,
)
