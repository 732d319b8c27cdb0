/*
 * Stores the delta's profile on the view model and derives the legacy profile from it.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

import models.SingleProfileDelta

internal fun CreatorChatVM.applyProfileDelta(profileDelta: SingleProfileDelta) {
    profile = profileDelta.profile
    profileLegacy = ProfileLegacy.fromNewProfile(profileDelta.profile)
    // Keeps any avatar already set.
    if (avatarUrl == null) {
        avatarUrl = profileDelta.profile.avatarUrl
    }
}
