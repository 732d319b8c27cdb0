package com.cyrorio.liketoknowit.compose.following

import common.api.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import models.Profile

/**
 * Fetches creator [Profile]s for a batch of profile ids in parallel within this [CoroutineScope],
 * dropping any that fail to load.
 */
internal suspend fun CoroutineScope.awaitCreatorProfiles(
    creatorIds: List<String>,
    api: Api
): List<Profile> {
    // Each id gets its own async fetch. Because fetchCreatorProfile turns errors into null, one
    // failed fetch does not cancel the others, and the result keeps the creatorIds order minus the
    // failures.
    val deferred = creatorIds.map { creatorId ->
        async { fetchCreatorProfile(api, creatorId) }
    }
    return deferred.awaitAll().filterNotNull()
}
