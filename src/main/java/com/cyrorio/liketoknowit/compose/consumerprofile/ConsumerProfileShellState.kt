package com.cyrorio.liketoknowit.compose.consumerprofile

/**
 * Seedable presentation overrides for the consumer profile shell.
 * Unknown fields stay null and do not participate in [hasInitialRevealIdentity].
 */
data class ConsumerProfileShellState(
    val profileHandleTitle: String? = null,
    val displayNameOverride: String? = null,
    val avatarUrlOverride: String? = null,
    val shareUrlOverride: String? = null,
    val savedProductsAppearPrivate: Boolean = false
)
