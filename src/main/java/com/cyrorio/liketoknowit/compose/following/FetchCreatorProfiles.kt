package com.cyrorio.liketoknowit.compose.following

import common.api.Api
import kotlinx.coroutines.coroutineScope
import models.Profile

/**
 * Convenience wrapper around [awaitCreatorProfiles] that creates and holds a dedicated
 * [coroutineScope], ensuring all fetches complete before returning.
 */
internal suspend fun fetchCreatorProfiles(
    creatorIds: List<String>,
    api: Api
): List<Profile> = coroutineScope { awaitCreatorProfiles(creatorIds, api) }
