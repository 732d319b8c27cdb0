package com.cyrorio.liketoknowit.wishcollection.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Body that wishes for one product.
 */
class WishProductId(@field:SerializedName("ltk_product_id") val productId: String) : Serializable
