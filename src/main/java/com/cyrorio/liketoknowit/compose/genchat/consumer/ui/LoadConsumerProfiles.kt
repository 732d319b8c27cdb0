/*
 * Fetches consumer profiles for the given user ids and matches them back to the request without
 * regard to case. It caches the ordered result and returns it, and any exception yields an empty
 * list.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import api.brands.Brands
import java.util.Locale
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile

suspend fun loadConsumerProfiles(
    consumerUserIds: List<String>,
    entityCache: GenChatEntityCache
): List<ConsumerProfile> = try {
    val response = Brands.fetchConsumerProfiles(UserIdsRequest(consumerUserIds), false)
    val profiles = response.data?.consumerProfiles.orEmpty()
    val byLowerId = profiles.mapNotNull { p ->
        p.userId?.let { id -> id.lowercase(Locale.US) to p }
    }.associate { it.first to it.second }
    // The result keeps request order and drops ids that have no profile, so a request of [B, a]
    // with only a profile for a returns [a].
    val ordered = consumerUserIds.mapNotNull { id -> byLowerId[id.lowercase(Locale.US)] }
    entityCache.putConsumerProfiles(consumerUserIds, ordered)
    ordered
} catch (e: Exception) {
    emptyList()
}
