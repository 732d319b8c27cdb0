package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

/**
 * The onboarding profile steps, in order.
 */
internal enum class OnboardingProfileStep {
    /**
     * Declaration order is the step order, so reordering entries changes the flow.
     */
    Name,
    Username,
    Phone,
    VerifyPhone,
}
