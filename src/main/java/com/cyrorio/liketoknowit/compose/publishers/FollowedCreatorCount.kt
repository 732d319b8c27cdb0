/*
 * Fetches a profile's followers statistics, decodes them and returns the followers count, or null
 * when the decoded statistics carry none.
 */
package com.cyrorio.liketoknowit.compose.publishers

import common.api.Api
import common.format
import models.FollowersStatistics

suspend fun followedCreatorCount(api: Api, profileId: String): Long? {
    val response = api.ltk.fetchFollowersStatisticsById(profileId)
    return format.decodeFromString(FollowersStatistics.serializer(), response).followersStatistics?.followersCount
}
