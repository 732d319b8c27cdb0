/*
 * Holds the optional details of a product click, all null by default, for kotlinx serialization.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productclickevent

import kotlinx.serialization.Serializable

@Serializable
data class ProductClickEvent (
    var itemId: String? = null,
    var position: Int? = null,
    var prodLink: String? = null,
    var searchId: String? = null
)
