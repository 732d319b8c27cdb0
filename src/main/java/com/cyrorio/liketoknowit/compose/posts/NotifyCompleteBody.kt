package com.cyrorio.liketoknowit.compose.posts

import api.activities.UserActivitiesVM

/** Notifies completion for the posts of [activities], if it has any. */
internal suspend fun FetchPosts.notifyCompleteBody(
    activities: UserActivitiesVM
) {
    // A null post list skips notifyComplete entirely; an empty list still notifies.
    val posts = activities.posts ?: return
    notifyComplete(posts)
}
