/*
 * Merges a fetched consumer profile into the existing shell state, keeping the earlier title and
 * avatar when the new ones are blank.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import models.brands.response.profiles.ConsumerProfile

/**
 * Main thread: apply names, images, and share URL from [profile] (nullable). Does nothing when
 * [profile] is null.
 */
internal fun ConsumerProfileTabVM.applyProfileToShell(
    profile: ConsumerProfile?,
    uid: String
) {
    val p = profile ?: return
    // Set only once a profile is present, so a null profile leaves this id untouched.
    consumerProfileShellNamesAppliedForUserId = uid
    val n = p.name?.takeIf { it.isNotBlank() }
    val dn = p.displayName?.takeIf { it.isNotBlank() }
    val av = p.avatarUrl?.takeIf { it.isNotBlank() }
    val shareUid = p.userId?.takeIf { it.isNotBlank() } ?: uid
    // Unlike title and avatar, displayNameOverride is replaced outright, so a blank displayName
    // clears it to null.
    shellState.value =
        shellState.value.copy(
            profileHandleTitle = n ?: shellState.value.profileHandleTitle,
            displayNameOverride = dn,
            avatarUrlOverride = av ?: shellState.value.avatarUrlOverride,
            shareUrlOverride = consumerProfileInviteShareUrl(shareUid),
        )
}
