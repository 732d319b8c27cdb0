/*
 * Holds one ticket record as read from a JSON response, with each Kotlin property bound through
 * Gson's SerializedName to its snake_case key. Timestamps stay raw strings and IDs stay Long, so
 * callers parse or compare them themselves.
 */
package com.cyrorio.liketoknowit.zendesk.ticket.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys absent from the JSON keep these defaults: null scalars, empty mutable lists, and fresh
 * SatisfactionRating and Via objects. Properties are var and lists mutable, so a ticket can be
 * edited in place, and the generated equals and hashCode compare every field, nested objects
 * included.
 */
data class ResponseTicket(
    @SerializedName("assignee_id")
    var assigneeId: Long? = null,
    @SerializedName("collaborator_ids")
    var collaboratorIds: MutableList<Long> = mutableListOf(),
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("custom_fields")
    var customFields: MutableList<CustomFields> = mutableListOf(),
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("due_at")
    var dueAt: String? = null,
    @SerializedName("external_id")
    var externalId: String? = null,
    @SerializedName("follower_ids")
    var followerIds: MutableList<Long> = mutableListOf(),
    @SerializedName("group_id")
    var groupId: Long? = null,
    @SerializedName("has_incidents")
    var hasIncidents: Boolean? = null,
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("organization_id")
    var organizationId: Long? = null,
    @SerializedName("priority")
    var priority: String? = null,
    @SerializedName("problem_id")
    var problemId: Long? = null,
    @SerializedName("raw_subject")
    var rawSubject: String? = null,
    @SerializedName("recipient")
    var recipient: String? = null,
    @SerializedName("requester_id")
    var requesterId: Long? = null,
    @SerializedName("satisfaction_rating")
    var satisfactionRating: SatisfactionRating? = SatisfactionRating(),
    @SerializedName("sharing_agreement_ids")
    var sharingAgreementIds: MutableList<Long> = mutableListOf(),
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("submitter_id")
    var submitterId: Long? = null,
    @SerializedName("tags")
    var tags: MutableList<String> = mutableListOf(),
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("via")
    var via: Via? = Via()
)
