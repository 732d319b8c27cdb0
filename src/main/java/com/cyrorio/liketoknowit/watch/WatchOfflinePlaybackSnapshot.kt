package com.cyrorio.liketoknowit.watch

import kotlinx.serialization.Serializable

/**
 * Minimal offline-playback cache entry for Watch reels.
 *
 * [localVideoFileName], when set, refers to locally cached media; [remoteMediaUrl] is the network source.
 */
@Serializable
data class WatchOfflinePlaybackSnapshot(
    val postId: String = "",
    val profileId: String = "",
    val displayName: String = "",
    val avatarUrl: String = "",
    val caption: String? = null,
    val mediaId: String? = null,
    val remoteMediaUrl: String = "",
    val repostedBy: String = "",
    val repostedAt: String = "",
    val cachedAtEpochMs: Long = 0L,
    val localVideoFileName: String? = null,
)
