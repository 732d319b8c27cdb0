/*
 * Lists the two actions a post promotion event can record.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.postpromotionevent

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class PostPromotionAction: Serializable {
    /**
     * Gson writes these constants as lowercase view and click.
     */
    @SerializedName(value = "view")
    VIEW,
    @SerializedName(value = "click")
    CLICK,
}
