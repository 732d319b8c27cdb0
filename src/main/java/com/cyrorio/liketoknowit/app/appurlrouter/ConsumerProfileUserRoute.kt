/*
 * Turns a deep link carrying a user id into a profile screen. The signed-in user's own id goes to
 * the profile tab route. Any other id is looked up with one consumer-profile fetch, and the first
 * result, built into a Publisher, goes to the peer route. Exceptions are logged and sent to the
 * failure route. Each navigation step is launched on mainScope after the suspending work is done.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import api.brands.Brands
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.consumerprofile.publisherFromBrandsConsumerProfile
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import common.CoroutineScope.mainScope
import common.models.ResponseDataObject
import kotlinx.coroutines.launch
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfiles
import org.json.JSONObject
import timber.log.Timber

internal suspend fun toConsumerProfileUserRoute(
    urlUserId: String,
    fullAppUrl: String,
    referringParams: JSONObject?,
) {
    try {
        val currentUserId = User.getCurrentUser()?.userId
        // With no signed-in user the id is null, which never equals urlUserId, so the fetch runs.
        if (currentUserId == urlUserId) {
            mainScope.launch {
                toConsumerProfileTabRoute(
                    fullAppUrl = fullAppUrl,
                    referringParams = referringParams,
                )
            }
            return
        }
        val requestBody = UserIdsRequest(
            userIds = listOf(urlUserId),
        )
        val responseConsumerProfiles = Brands.fetchConsumerProfiles(
            userIdsRequest = requestBody,
            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
        )
        // A response of another type throws on the cast and lands in the catch. Null data or an
        // empty list falls back to the id-only Publisher below.
        val publisher = (responseConsumerProfiles as ResponseDataObject<*>).let { res ->
            (res.data as ConsumerProfiles?)
                ?.consumerProfiles
                ?.firstOrNull()
                ?.let { dto ->
                    publisherFromBrandsConsumerProfile(dto)
                }
        } ?: Publisher(
            // No usable profile came back: open the sheet with only the user id
            profile = ProfileLegacy(id = urlUserId),
        )
        mainScope.launch {
            toConsumerProfilePeerRoute(
                fullAppUrl = fullAppUrl,
                referringParams = referringParams,
                publisher = publisher,
            )
        }
    } catch (e: Exception) {
        Timber.e(e, "AppUrlRouter toConsumerProfileUserRoute")
        mainScope.launch {
            toConsumerProfileUserRouteFailure(
                referringParams = referringParams,
            )
        }
    }
}
