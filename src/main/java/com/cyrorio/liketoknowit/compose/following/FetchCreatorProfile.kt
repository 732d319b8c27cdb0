/*
 * Loads one creator profile by id and points its follower flow at the parsed id. It rethrows
 * cancellation and returns null on any other failure.
 */
package com.cyrorio.liketoknowit.compose.following

import common.api.Api
import java.util.concurrent.CancellationException
import models.Profile

internal suspend fun fetchCreatorProfile(api: Api, creatorId: String): Profile? = try {
    Profile()
        .fromJsonString(api.profile.fetchProfileById(creatorId, false))
        .also { it.followerFlow.updateProfileId(it.id ?: "") }
} catch (ce: CancellationException) {
    throw ce
} catch (_: Exception) {
    null
}
