@file:JvmName("AuthFlowViewModelKt")

package com.cyrorio.liketoknowit.auth

/**
 * Decides the For You / Following preference after a login follow check.
 *
 * `null` = do not write AppConfig.showForYouInsteadOfFollowing (flag off or deep link).
 * A failed fetch counts as `false`.
 */
fun resolveLoginFollowCheckResult(
    interestLedDiscoveryEnabled: Boolean,
    hasDeeplink: Boolean,
    followsNobodyResult: Result<Boolean>
): Boolean? {
    // Flag off or a deep link means the preference is not changed.
    if (!interestLedDiscoveryEnabled || hasDeeplink) return null
    // A failed fetch counts as following someone, so Following is kept rather than switching to
    // For You.
    val followsNobody = followsNobodyResult.fold(
        onSuccess = { it },
        onFailure = { false }
    )
    return followsNobody
}
