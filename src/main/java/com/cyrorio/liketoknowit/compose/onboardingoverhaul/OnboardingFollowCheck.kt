/*
 * Decides whether to change the For You or Following preference when onboarding ends.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

/**
 * Decides the For You / Following preference when onboarding ends, as
 * auth.resolveLoginFollowCheckResult does after a login.
 *
 * `null` = leave AppConfig's showForYouInsteadOfFollowing as it is: the interest-led discovery
 * flag is off, or the user came in through an organic deep link (that link decides where they
 * land). Otherwise For You is shown exactly when no creator was followed during onboarding.
 */
fun resolveOnboardingFollowCheckResult(
    interestLedDiscoveryEnabled: Boolean,
    isDeepLinkOrganic: Boolean,
    followedNobody: Boolean,
): Boolean? {
    // Example: flag on, no organic link, and two creators followed gives false, so Following is
    // shown. An organic link gives null whatever else holds.
    if (!interestLedDiscoveryEnabled || isDeepLinkOrganic) return null
    return followedNobody
}
