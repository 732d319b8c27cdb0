package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/** The requester's rating of a solved Zendesk ticket ("unoffered" until one is asked for). */
data class SatisfactionRating(
    @SerializedName("score")
    var score: String? = null,
    @SerializedName("comment")
    var comment: String? = null
)
