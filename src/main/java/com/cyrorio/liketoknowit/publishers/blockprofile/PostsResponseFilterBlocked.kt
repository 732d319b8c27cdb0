/*
 * Passes the posts, profiles and activities of a PostsResponse to blockerFilter, each keyed by the
 * profile id it carries, and returns the same instance.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.compose.publishers.viewmodels.PostsResponse
import com.cyrorio.liketoknowit.feed.api.model.ActivityDelta
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

/**
 * Removes the posts, profiles and activities of blocked profiles from the data.
 */
internal fun PostsResponse.filterBlocked(): PostsResponse {

    // The lists are passed without copying; a null list is skipped and a null item yields a null
    // id.
    posts?.let{
        blockerFilter( it ) { post: Post? ->
            post?.profileId
        }
    }

    profiles?.let{
        blockerFilter( it ) { legacy: ProfileLegacy? ->
            legacy?.id
        }
    }

    activities?.let{
        blockerFilter( it ) { delta: ActivityDelta? ->
            delta?.profileId
        }
    }

    return this
}
