package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import models.PostsV3Response

/**
 * Returns a copy of [response] with the posts, mentions and profiles of blocked profiles taken
 * out; a list that was null stays null.
 */
fun filterBlocked(response: PostsV3Response): PostsV3Response =
    response.copy(
        posts = response.posts?.toMutableList()?.apply { blockerFilter { it.profileId } },
        ltks = response.ltks?.toMutableList()?.apply { blockerFilter { it.profileId } },
        mentions = response.mentions?.toMutableList()?.apply { blockerFilter { it.profileId } },
        // Profiles are matched on id, the other lists on profileId.
        profiles = response.profiles?.toMutableList()?.apply { blockerFilter { it.id } },
    )
