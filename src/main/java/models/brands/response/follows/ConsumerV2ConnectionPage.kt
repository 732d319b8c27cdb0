package models.brands.response.follows

import models.brands.response.profiles.ConsumerProfile

/** One page from consumer v2 connections (array of id strings + optional cursor). */
data class ConsumerV2ConnectionPage(
    val ids: List<String>,
    val beforeIdCursor: String?,
    /** Profiles embedded in the response, if any. */
    val embeddedProfiles: List<ConsumerProfile> = emptyList(),
)
