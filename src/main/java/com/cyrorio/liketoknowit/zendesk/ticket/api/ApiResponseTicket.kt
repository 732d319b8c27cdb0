package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/** Zendesk's answer to a new ticket: {"ticket": {...}}. */
data class ApiResponseTicket(
    @SerializedName("ticket")
    var ticket: ResponseTicket? = null
)
