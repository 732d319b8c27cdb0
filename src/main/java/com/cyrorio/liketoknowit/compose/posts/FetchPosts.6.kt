package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.snapshots.SnapshotStateList
import api.activities.BanditRecommendationsRequest
import api.activities.UserActivitiesVM
import api.posts.Posts
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.networking.LowDataPagination
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts(
) : KoinComponent {
    private var sizeBefore: Int = 0
    private var interestId: String? = null
    private var useSingleInterestEntryPoint: Boolean = false

    internal suspend fun probeBanditPageForCascade(): UserActivitiesVM? {
        // Only probe for a signed-in user with a non-blank token who is still the current user.
        val user = User.currentUser?.userId ?: return null
        if (user.isBlank()) return null
        if (User.currentUser?.authToken?.accessToken?.trim().orEmpty().isBlank()) return null
        // Re-reads the current user after the token check; if the signed-in account changed
        // between reads, the probe is skipped rather than sent for a different user.
        if (User.currentUser?.userId != user) return null

        // The page size starts at 10 and goes through LowDataPagination.halveIfSlow, so on a slow
        // connection the probe may ask for fewer items.
        val count = LowDataPagination.halveIfSlow(10)
        // The single-interest entry point is chosen only when an interest is set; with no interest
        // the flag is ignored and the home feed is probed.
        val probeRequest = when {
            interestId != null && useSingleInterestEntryPoint -> BanditRecommendationsRequest.forSingleInterestPosts(
                interestId = interestId!!,
                revisitedPostIds = PostEngagementTracker.seenPosts(),
                interestUuidOverride = emptyList(),
                previousTab = PostEngagementTracker.getPreviousTab(),
                count = count,
            )
            interestId != null -> BanditRecommendationsRequest.forInterestFeed(
                interestId = interestId!!,
                revisitedPostIds = PostEngagementTracker.seenPosts(),
                interestUuidOverride = emptyList(),
                previousTab = PostEngagementTracker.getPreviousTab(),
                count = count,
            )
            else -> BanditRecommendationsRequest.forHomeFeed(
                revisitedPostIds = PostEngagementTracker.seenPosts(),
                interestUuidOverride = emptyList(),
                previousTab = PostEngagementTracker.getPreviousTab(),
                count = count,
            )
        }
        val raw = api.activities.fetchBanditRecommendations(probeRequest)
        // Blocked content is filtered out before the probe result is returned, so callers never
        // see it.
        return UserActivitiesVM.fromJsonString(raw).filterBlocked()
    }

    internal suspend fun hydrateCommentCounts(postIds: List<String>) {
        // An empty id list returns early, with no request sent.
        if (postIds.isEmpty()) return
        try {
            val response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                listOf(Posts.Companion.Includes.COMMENT_COUNTS),
                ids = postIds,
                size = postIds.size,
            )
            val dtos = response?.commentCounts ?: return
            // Ids are trimmed and lowercased on both sides so the server's ids and the view
            // models' ids match regardless of case or padding; entries with a blank id or no count
            // are dropped.
            val countMap = dtos.mapNotNull { dto ->
                val postId = dto.postId?.trim()?.lowercase() ?: return@mapNotNull null
                val count = dto.commentCount ?: return@mapNotNull null
                if (postId.isEmpty()) return@mapNotNull null
                postId to count
            }.toMap()
            newActivities.posts?.forEach { vm ->
                val postId = vm.id.trim().lowercase()
                // Posts missing from the response keep their existing comment count.
                countMap[postId]?.let { vm.commentCount = it }
            }
            commentCountStore.setAll(countMap)
        } catch (t: Exception) {
            Timber.d(t, "hydrateCommentCounts: failed, comment counts will be absent")
        }
    }

    internal suspend fun hydrateReactionCounts(postIds: List<String>) {
        try {
            postReactionVM.fetchReactionCountsSuspending(postIds)
        } catch (t: Exception) {
            Timber.d(t, "hydrateReactionCounts: failed, like counts will appear later")
        }
    }

    private fun initUserActivities(
        uiItems: SnapshotStateList<ActivityVM>,
        delegate: NotifyDelegate,
    ) {
        notifyDelegate = delegate
        // Records the list size before new items are added.
        sizeBefore = uiItems.size
    }

    /**
     * Always asks for profiles, media, cover photos, comment counts, attributes and mentions;
     * posts and the three product includes are added only on request.
     */
    private fun getIncludes(includePosts: Boolean, includeProducts: Boolean): List<Posts.Companion.Includes> = buildList {
        add(Posts.Companion.Includes.PROFILES)
        add(Posts.Companion.Includes.MEDIA_OBJECTS)
        add(Posts.Companion.Includes.COVER_PHOTOS)
        add(Posts.Companion.Includes.COMMENT_COUNTS)
        add(Posts.Companion.Includes.ATTRIBUTES)
        add(Posts.Companion.Includes.MENTIONS)
        if (includePosts) add(Posts.Companion.Includes.POSTS)
        if (includeProducts) {
            addAll(listOf(Posts.Companion.Includes.PRODUCTS, Posts.Companion.Includes.PRODUCT_REFERENCES,
                Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS))
        }
    }

}
