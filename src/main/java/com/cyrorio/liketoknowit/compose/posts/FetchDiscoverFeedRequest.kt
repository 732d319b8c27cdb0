/*
 * Loads the next page of a discover feed, picking the endpoint from the kind of
 * DiscoverFeedSelection, and feeds the parsed activities into the shared FetchPosts state. Paging
 * is carried in posts.meta: its next value is sent as the cursor and then replaced by the
 * response's meta, so each call continues where the previous one stopped. The raw JSON is returned
 * to the caller.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverFeedSelection
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.networking.LowDataPagination
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.Meta

suspend fun fetchDiscoverFeedRequest(selection: DiscoverFeedSelection, posts: FetchPosts, uiItems: SnapshotStateList<ActivityVM>, isFetching: MutableState<Boolean>): String
{
    // All three branches ask for a page size of LowDataPagination.halveIfSlow(20).
    val jsonString = when(selection) {
        DiscoverFeedSelection.GlobalFeatured -> posts.postsApi.fetchFeaturedPosts(posts.meta.next, LowDataPagination.halveIfSlow(20))
        is DiscoverFeedSelection.CustomActivities -> {
            // Hashtag feeds with a usable id go through the hashtag endpoint, everything else through the activities feed
            if(selection.feedTypeKey.equals("hashtag", true) && selection.feedId != null && !selection.feedId.isBlank())
                posts.postsApi.fetchDiscoverHashtagFeed(selection.feedId, posts.meta.next, LowDataPagination.halveIfSlow(20))
            else
                posts.postsApi.fetchDiscoverActivitiesFeed(selection.feedTypeKey, selection.feedId, selection.rank, posts.meta.next, IsFeatureFlag.useNetworkCache(), LowDataPagination.halveIfSlow(20))
        }
        is DiscoverFeedSelection.Hashtag -> posts.postsApi.fetchDiscoverHashtagFeed(selection.slugSansHash, posts.meta.next, LowDataPagination.halveIfSlow(20))
    }
    // Parsed activities replace posts.newActivities outright rather than adding to it.
    posts.newActivities = UserActivitiesVM.fromJsonString(jsonString).filterBlocked()
    // Cleared on the main dispatcher before the posts are inflated and processed.
    withContext(Dispatchers.Main) { isFetching.value = false }
    posts.newActivities.inflatePosts()
    // With no meta in the response, a fresh Meta becomes the cursor for the next call.
    posts.meta = posts.newActivities.meta ?: Meta()
    posts.isFirstFetch = false
    // Runs last, once meta and isFirstFetch describe the page just loaded.
    posts.processPosts(uiItems)
    return jsonString
}
