/*
 * Holds the state of a video's interaction bar: avatar, follow status, like status and like count,
 * exposed as state flows and Compose state for the UI to observe. On creation it fetches the like
 * count and the viewer's like status on the IO scope, merges them through PostSavesCache, and
 * writes the merged values back. Follow, like and unlike change local state at once and send their
 * requests in the background without waiting for them.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import common.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class VideoInteractionBarVM(
    avatarUrl: String,
    isFollowing: Boolean,
    profileId: String,
    postId: String,
    val openCreatorProfile: () -> Unit,
    val shareVideo: () -> Unit,
    val showMoreOptionsForVideo: () -> Unit,
    val watchRailEnhanced: Boolean = false,
    val commentCount: Int? = null,
    val onOpenComments: () -> Unit = {},
) : KoinComponent {

    private val ltkRepository: LtksRepository by inject()
    private val postSavesCache: PostSavesCache by inject()

    val profileImageUrl = MutableStateFlow(avatarUrl)
    val isFollowing = MutableStateFlow(isFollowing)
    val hasLikedVideo = MutableStateFlow(false)
    val likesCount = MutableStateFlow<Int?>(null)
    val ltkId = MutableStateFlow(postId)
    val profileId = MutableStateFlow(profileId)
    val showQuickFollow = mutableStateOf(true)
    val showOptionMenu = mutableStateOf(true)

    init {
        updateLikes(ltkId.value)
    }

    private fun updateLikes(ltkId: String) {
        // An empty post id skips loading, so likesCount stays null and hasLikedVideo stays false.
        if (ltkId.isEmpty()) return
        CoroutineScope.ioScope.launch {
            val count = ltkRepository.getLikesCountForThePostId(ltkId)
            // A negative count from the server is treated as unknown
            val intCount = count.takeIf { it >= 0 }
            val hasUserLiked = ltkRepository.hasUserLikedThePost(ltkId)
            if (intCount != null) {
                postSavesCache.putServerCount(ltkId, intCount)
            }
            postSavesCache.setSavedFromServer(ltkId, hasUserLiked)
            // The cache chooses the shown count from the server count, falling back to the current
            // value (0 while still null) when the server count was unknown.
            likesCount.value = postSavesCache.effectiveDisplayCount(ltkId, intCount, likesCount.value ?: 0)
            hasLikedVideo.value = postSavesCache.effectiveSavedByViewer(
                ltkId,
                hasUserLiked,
                hasLikedVideo.value,
            )
        }
    }

    fun followCreator() {
        CoroutineScope.ioScope.launch {
            FollowingListFlow.follow(profileId.value)
        }
        // Set immediately, without waiting for the launched follow call to finish.
        isFollowing.value = true
    }

    fun likeVideo() {
        Timber.d("Video liked")
        hasLikedVideo.value = true
        // A null or negative count is treated as 0 before adding one, so null gives 1 and 4 gives
        // 5.
        val newLikes = (likesCount.value ?: 0).coerceAtLeast(0) + 1
        likesCount.value = newLikes
        postSavesCache.setOptimisticCount(ltkId.value, newLikes)
        CoroutineScope.ioScope.launch {
            ltkRepository.likePost(ltkId.value)
        }
    }

    fun unLikeVideo() {
        Timber.d("Video un-liked")
        hasLikedVideo.value = false
        // Clamped on both sides, so 0 stays 0 and 3 becomes 2.
        val newLikes = ((likesCount.value ?: 0).coerceAtLeast(0) - 1).coerceAtLeast(0)
        likesCount.value = newLikes
        postSavesCache.setOptimisticCount(ltkId.value, newLikes, false)
        CoroutineScope.ioScope.launch {
            ltkRepository.unLikePost(ltkId.value)
        }
    }

    fun toggleBookmarkSave() {
        // The current liked state decides the direction, so repeated taps alternate between like
        // and unlike.
        if (hasLikedVideo.value) {
            unLikeVideo()
        } else {
            likeVideo()
        }
    }
}
