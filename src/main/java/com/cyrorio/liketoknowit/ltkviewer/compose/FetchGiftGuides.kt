/*
 * Loads gift guides for the profile's account and publishes them to _giftGuides; any exception is
 * swallowed, so the previous value stays.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

private suspend fun LtkViewerScreenVM.fetchGiftGuides(profile: ProfileLegacy) {
    try {
        val res =
            repo.fetchGiftGuideByProfileId(
                profile.accountId.toString(),
                true,
                "10",
                profileId = profile.id,
            )
        // Null data becomes an empty list rather than leaving the old guides.
        _giftGuides.value = res.data ?: emptyList()
    } catch (e: Exception) {
        // Failures are ignored.
    }
}
