/*
 * Nested data classes mirror the JSON nesting of the ticket body; Gson omits null fields by
 * default, so only set parts are sent, while tags defaults to an empty list and goes out as [].
 */
package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/** Body of a new Zendesk ticket: {"ticket": {"subject", "comment": {"body"}, "requester"}}. */
data class ApiRequestSimpleSubmitTicket(
    @SerializedName("ticket")
    var ticket: Ticket? = null
) {
    data class Ticket(
        @SerializedName("subject")
        var subject: String? = null,
        @SerializedName("comment")
        var comment: Comment? = null,
        @SerializedName("requester")
        var requester: Requester? = null,
        @SerializedName("tags")
        var tags: MutableList<String> = mutableListOf()
    )

    data class Comment(
        @SerializedName("body")
        var body: String? = null
    )

    /**
     * Identifies who the ticket is filed for by name and email.
     */
    data class Requester(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("email")
        var email: String? = null
    )
}
