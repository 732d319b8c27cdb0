/*
 * Looks up a creator profile by display name. When the first result has an id, it records the
 * deeplink as successful and opens that creator's collections on the main scope. A missing profile
 * or id, or any exception while fetching or decoding, shows the referring-params fallback instead.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import common.format

import kotlinx.coroutines.launch

import models.Profiles

import org.json.JSONObject

internal suspend fun showCreatorCollectionsByDisplayNameDeeplink(
    displayName: String,
    appUrl: String,
    referringParams: JSONObject,
) {
    try {
        val profiles =
            format.decodeFromString(
                Profiles.serializer(),
                AppUrlRouter.api.profile.fetchProfileByDisplayName(
                    displayName,
                    false
                )
            ).profiles
        // Only the first profile is used; an empty or null list leaves publisher null and takes
        // the fallback.
        val publisher = profiles?.getOrNull(0)
        val profileId = publisher?.id?.nullIfBlank()
        if (publisher != null && profileId != null) {
            // The view model is fully set up here, before showCreatorCollectionsVm is launched on
            // the main scope.
            val creatorCollectionsDataVM = CreatorCollectionsDataVM().apply {
                this.profileId = profileId
                isCollectionVisible.value = true
                needToFetchData.value = true
                initialPublisher.value = Publisher(publisher.toLegacy())
            }
            AppUrlRouter.recordDeeplinkSuccess(appUrl, referringParams)
            CoroutineScope.mainScope.launch {
                creatorCollectionsDataVM.showCreatorCollectionsVm()
            }
        } else {
            // No usable profile for this display name
            CoroutineScope.mainScope.launch {
                showReferringParamsFallback(referringParams)
            }
        }
    } catch (e: Exception) {
        CoroutineScope.mainScope.launch {
            showReferringParamsFallback(referringParams)
        }
    }
}
