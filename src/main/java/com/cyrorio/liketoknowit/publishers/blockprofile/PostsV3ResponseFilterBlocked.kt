package com.cyrorio.liketoknowit.publishers.blockprofile

import models.PostsV3Response

/**
 * Removes the posts, LTKs and profiles of blocked profiles from a decoded page of posts and
 * returns the same response, so the call can wrap the decode.
 */
fun filterBlocked(response: PostsV3Response): PostsV3Response {
    response.posts = response.posts?.toMutableList()?.let { posts ->
        ProfileBlocker.blockerFilter(posts) { it.profileId }
    }
    response.ltks = response.ltks?.toMutableList()?.let { ltks ->
        ProfileBlocker.blockerFilter(ltks) { it.profileId }
    }
    response.profiles = response.profiles?.toMutableList()?.let { profiles ->
        ProfileBlocker.blockerFilter(profiles) { it.id }
    }
    return response
}
