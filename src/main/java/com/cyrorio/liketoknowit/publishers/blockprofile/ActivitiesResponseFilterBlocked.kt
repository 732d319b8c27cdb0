/*
 * Returns a copy of an ActivitiesResponse in which activities, posts, mentions and profiles are
 * each copied into a new mutable list and passed to blockerFilter. The first three are keyed by
 * profileId and profiles by id, and a null list stays null.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import models.ActivitiesResponse

fun ActivitiesResponse.filterBlocked(): ActivitiesResponse {
    return copy(
        activities = activities?.let {
            it.toMutableList().apply { blockerFilter { it.profileId } }
        },
        posts = posts?.let {
            it.toMutableList().apply { blockerFilter { it.profileId } }
        },
        mentions = mentions?.let {
            it.toMutableList().apply { blockerFilter { it.profileId } }
        },
        profiles = profiles?.let {
            it.toMutableList().apply { blockerFilter { it.id } }
        })
}

/** [filterBlocked] in the function form the feed fetchers call. */
@JvmName("filterBlockedResponse")
fun filterBlocked(response: ActivitiesResponse): ActivitiesResponse = response.filterBlocked()
