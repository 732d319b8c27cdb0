/*
 * Decides whether profile content may show before the reveal finishes: a finished reveal always
 * passes; otherwise a non-blank title, name or avatar is required, then followed-by peers pass at
 * once.
 */
@file:JvmName("ConsumerProfileShellStateKt")

package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun ConsumerProfileShellState.hasInitialRevealIdentity(): Boolean {
    val titleIdentity = !profileHandleTitle.isNullOrBlank()
    val nameIdentity = !displayNameOverride.isNullOrBlank()
    val avatarIdentity = !avatarUrlOverride.isNullOrBlank()
    return titleIdentity || nameIdentity || avatarIdentity
}

internal fun isConsumerProfileInitialRevealContentReady(
    revealComplete: Boolean,
    isPeerFromDiscoverFollowedBy: Boolean,
    shellState: ConsumerProfileShellState,
    hasFavoritePosts: Boolean,
    isFavoritePostsRefreshing: Boolean
): Boolean {
    if (revealComplete) return true
    if (!shellState.hasInitialRevealIdentity()) return false
    if (isPeerFromDiscoverFollowedBy) return true
    // Other surfaces also need favorite posts or a finished refresh, e.g. no favorites while still
    // refreshing gives false.
    return hasFavoritePosts || !isFavoritePostsRefreshing
}
