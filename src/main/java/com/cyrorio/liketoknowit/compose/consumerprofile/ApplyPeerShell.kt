/*
 * Builds a fresh ConsumerProfileShellState for a peer user from the consumer profile, or from the
 * surface publisher's profile when there is none. Blank strings count as missing, and the two name
 * fields fall back to each other.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import models.brands.response.profiles.ConsumerProfile

internal fun ConsumerProfileTabVM.applyPeerShell(
    uid: String,
    consumer: ConsumerProfile?,
) {
    // Recorded before any early return, so the id is marked even when no shell state is written.
    peerShellAppliedForUserId = uid
    if (consumer == null) {
        // With neither a consumer nor a publisher profile, shellState keeps its previous value.
        val pub = peerPublisherForSurface?.profile ?: return
        shellState.value =
            ConsumerProfileShellState(
                profileHandleTitle =
                    pub.blogName?.takeIf { it.isNotBlank() } ?: pub.displayName,
                displayNameOverride =
                    pub.displayName?.takeIf { it.isNotBlank() } ?: pub.blogName,
                avatarUrlOverride =
                    pub.serverAvatarUrl?.takeIf { it.isNotBlank() } ?: pub.avatarUrl,
                shareUrlOverride = consumerProfileInviteShareUrl(uid),
            )
        return
    }
    val n = consumer.name?.takeIf { it.isNotBlank() }
    val dn = consumer.displayName?.takeIf { it.isNotBlank() }
    val av = consumer.avatarUrl?.takeIf { it.isNotBlank() }
    val shareUid = consumer.userId?.takeIf { it.isNotBlank() } ?: uid
    // The resolved LTK profile id keys the public wishes list.
    consumer.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }?.let {
        favoriteProductsState.publicProfileWishesUserUuid = it
    }
    // Example: a blank name with displayName "Ann" gives "Ann" for both title and display name.
    shellState.value =
        ConsumerProfileShellState(
            profileHandleTitle = n ?: dn,
            displayNameOverride = dn ?: n,
            avatarUrlOverride = av,
            shareUrlOverride = consumerProfileInviteShareUrl(shareUid),
        )
}
