package com.cyrorio.liketoknowit.publishers.blockprofile

import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import models.ActivitiesResponse
import models.PostsV3Response

/** Call form of [ActivitiesResponse.filterBlocked] that takes the response as its argument. */
fun filterBlocked(response: ActivitiesResponse): ActivitiesResponse = response.filterBlocked()

/** Call form of [UserActivitiesVM.filterBlocked] that takes the activities as its argument. */
fun filterBlocked(activities: UserActivitiesVM): UserActivitiesVM = activities.filterBlocked()

/**
 * Takes the posts, profiles and mentions of blocked profiles out of [response]; each list is
 * copied and filtered, a null list stays null, and the response itself is changed and returned.
 */
fun filterBlocked(response: PostsV3Response): PostsV3Response {
    response.posts = response.posts?.toMutableList()?.apply { blockerFilter { it.profileId } }
    response.ltks = response.ltks?.toMutableList()?.apply { blockerFilter { it.profileId } }
    response.profiles = response.profiles?.toMutableList()?.apply { blockerFilter { it.id } }
    response.mentions = response.mentions?.toMutableList()?.apply { blockerFilter { it.profileId } }
    return response
}
