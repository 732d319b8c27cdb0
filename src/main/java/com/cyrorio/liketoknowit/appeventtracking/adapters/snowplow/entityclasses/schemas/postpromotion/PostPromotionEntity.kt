/*
 * Mutable record of a post promotion for kotlinx serialization; every property is nullable and
 * defaults to null, so an instance can start empty and be filled in later.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.postpromotion

import kotlinx.serialization.Serializable

@Serializable
data class PostPromotionEntity(
    var creativeId: String? = null,
    var id: String? = null,
    var name: String? = null,
    var position: Int? = null,
    var productIds: List<String>? = null,
    var profileId: String? = null,
    var slot: String? = null,
    var type: String? = null
)
