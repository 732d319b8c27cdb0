/*
 * Pairs an onboarding post with its creator's profile, and turns the pair into the app's
 * LtkWithPublisher through each part's own conversion.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.api

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * An onboarding post together with its creator, as paired by ApiResponseOnboarding.
 */
data class OnboardLtkWithPublisher(
    val ltk: Ltks,
    val profile: Profiles,
) {
    companion object {
        fun toLtkWithPublisher(onboardLtkWithPublisher: OnboardLtkWithPublisher): LtkWithPublisher =
            LtkWithPublisher(onboardLtkWithPublisher.ltk.toLtk, onboardLtkWithPublisher.profile.toPublisher)
    }
}
