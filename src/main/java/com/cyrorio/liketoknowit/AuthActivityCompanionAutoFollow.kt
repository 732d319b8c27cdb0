/*
 * Sends a follow request for each profile and counts each one down on the shared countdown,
 * whether it failed or not. Only statuses 200 and 201 count as success. On success, the followed
 * profile's display name is looked up in the onboarding data and a publisher-followed tracking
 * event is published.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout

import common.Repo

import java.net.HttpURLConnection

import models.FollowResponse
import models.FollowType
import models.FollowersRequestData
import models.ProfileFollowed

import timber.log.Timber

suspend fun autoFollow(profilesToFollow: List<ProfileFollowed>, countdown: CountDownToRunWithTimeout) {
    profilesToFollow.forEach { followed ->
        AuthActivity.repo
            .addFollows(FollowersRequestData(followed.profileId, FollowType.USER)).apply {
                if (responseStatus != HttpURLConnection.HTTP_OK &&
                    responseStatus != HttpURLConnection.HTTP_CREATED) {
                    Timber.d("error AuthSignUpFragment - status: $responseStatus, error message: $responseMessage")
                    countdown.decrement()
                } else {
                    (data as? FollowResponse)?.follow?.profileId?.let { profileId ->
                        val profileName: String? =
                            OnboardingApiData.data.profiles.firstOrNull {
                                with(KotlinExtensions) { it.id.eq(profileId) }
                            }?.displayName
                        // If no onboarding profile matches, profileName stays null and the event
                        // is still published.
                        EventTrackingManager.publisherFollowed(
                            profileId,
                            profileName,
                            "onboarding-creator-intro"
                        )
                    }
                    // This runs even when the response carries no profile id, so each profile
                    // counts down exactly once.
                    countdown.decrement()
                }
            }
    }
}
