/*
 * Pairs an action with a product object, and Gson writes each field under its SerializedName key.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productevent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductEvent (
    @SerializedName("action")
    var action: ProductEventAction? = null,

    @SerializedName("product")
    var product: ProductEventProductObject? = null

) : Serializable
