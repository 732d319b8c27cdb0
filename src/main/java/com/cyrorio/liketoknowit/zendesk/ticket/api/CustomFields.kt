package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/** A custom field of a Zendesk ticket. */
data class CustomFields(
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("value")
    var value: String? = null
)
