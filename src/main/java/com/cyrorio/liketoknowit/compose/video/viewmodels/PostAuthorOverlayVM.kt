/*
 * Holds a post author block's display values as read-only state flows seeded from the constructor,
 * and follows the author in the background, setting the following flag only when the request
 * succeeds.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import common.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent

/**
 * ViewModel for the author attribution block of a post.
 *
 * This component is made up of the author's name, a date, the author's avatar
 * image, and an optional button to follow the author.
 */
class PostAuthorOverlayVM(
    avatarUrl: String,
    isFollowing: Boolean,
    profileId: String,
    displayName: String,
    apiDate: String,
    showFollowIcon: Boolean,
    isVerified: Boolean = false,
    location: String? = null,
    val openCreatorProfile: () -> Unit
) : KoinComponent {

    /**
     * Each value sits in a private mutable flow exposed read-only, so only this class can change
     * it; here only the following flag ever changes.
     */
    private val _profileImageUrl = MutableStateFlow(avatarUrl)
    val profileImageUrl: StateFlow<String> = _profileImageUrl

    private val _isFollowing = MutableStateFlow(isFollowing)
    val isFollowing: StateFlow<Boolean> = _isFollowing

    private val _profileId = MutableStateFlow(profileId)
    val profileId: StateFlow<String> = _profileId

    private val _displayName = MutableStateFlow(displayName)
    val displayName: StateFlow<String> = _displayName

    private val _apiDate = MutableStateFlow(apiDate)
    val apiDate: StateFlow<String> = _apiDate

    private val _showFollowIcon = MutableStateFlow(showFollowIcon)
    val showFollowIcon: StateFlow<Boolean> = _showFollowIcon

    private val _isVerified = MutableStateFlow(isVerified)
    val isVerified: StateFlow<Boolean> = _isVerified

    private val _location = MutableStateFlow(location)
    val location: StateFlow<String?> = _location

    fun followCreator() {
        // When already following, no request is sent.
        if (_isFollowing.value) {
            return
        }
        // The request runs on the IO scope, so this method returns at once and the flag changes
        // later.
        CoroutineScope.ioScope.launch {
            val result = runCatching {
                FollowingListFlow.follow(_profileId.value)
            }
            // A thrown failure is caught by runCatching and leaves the flag false, so a later call
            // tries again.
            if (result.isSuccess) {
                _isFollowing.value = true
            }
        }
    }
}
