package com.cyrorio.liketoknowit.compose.consumerprofile

/**
 * Distinguishes the self-profile tab from a peer profile opened from discover's Followed By.
 */
enum class ConsumerProfileSurfaceKind {
    /**
     * Only PeerFromDiscoverFollowedBy can skip waiting on favorite posts.
     */
    SelfProfileTab,
    PeerFromDiscoverFollowedBy
}
