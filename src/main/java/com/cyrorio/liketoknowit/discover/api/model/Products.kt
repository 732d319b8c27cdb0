package com.cyrorio.liketoknowit.discover.api.model

import com.cyrorio.liketoknowit.discover.model.Product
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A list of products, as the products endpoint answers and as the product card is handed them.
 */
class Products(
    @SerializedName("products") var products: MutableList<Product> = mutableListOf(),
) : Serializable
