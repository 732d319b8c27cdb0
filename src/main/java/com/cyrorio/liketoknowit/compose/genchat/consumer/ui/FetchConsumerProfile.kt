/*
 * Fetches a single consumer profile by sending a one-id request, taking the first profile
 * returned, caching it only if present, and returning null when none comes back or an exception is
 * thrown.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import api.brands.Brands
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile

internal suspend fun fetchConsumerProfile(consumerUserId: String, entityCache: GenChatEntityCache): ConsumerProfile? {
    return try {
        val resp = Brands.fetchConsumerProfiles(
            UserIdsRequest(listOf(consumerUserId)),
            false
        )?.data
        val profile = resp?.consumerProfiles?.firstOrNull()
        if (profile != null) entityCache.putConsumerProfile(consumerUserId, profile)
        profile
    } catch (e: Exception) {
        null
    }
}
