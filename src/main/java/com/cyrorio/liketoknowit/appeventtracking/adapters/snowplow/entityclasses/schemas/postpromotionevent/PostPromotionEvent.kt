/*
 * Pairs one action with the promotion it applies to, forming the post promotion event payload.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.postpromotionevent

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * Both fields have no default and no null, so an event always names an action and a promotion.
 */
@Serializable
data class PostPromotionEvent(
    @SerializedName(value = "action")
    val action: PostPromotionAction,
    @SerializedName(value = "promotion")
    val promotion: PostPromotion
)
