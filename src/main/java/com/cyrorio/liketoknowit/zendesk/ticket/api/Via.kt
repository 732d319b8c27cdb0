package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/** How a Zendesk ticket was created, e.g. channel "api". */
data class Via(
    @SerializedName("channel")
    var channel: String? = null
)
