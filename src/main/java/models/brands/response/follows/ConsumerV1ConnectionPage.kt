/*
 * One parsed page of profiles, with optional next cursor and total.
 */
package models.brands.response.follows

import models.brands.response.profiles.ConsumerProfile

data class ConsumerV1ConnectionPage(
    val nodes: List<ConsumerProfile>,
    val nextCursor: String?,
    val total: Int?,
)
