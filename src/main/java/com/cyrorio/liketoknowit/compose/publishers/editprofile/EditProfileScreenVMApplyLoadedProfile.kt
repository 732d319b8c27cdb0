/*
 * Copies a fetched publisher profile into the edit screen's fields, keeps the original separately,
 * and ends loading.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile

/** Applies fetched profile fields and stores the original profile. */
internal fun EditProfileScreenVM.applyLoadedProfile(
    pub: PublisherProfile,
    orig: PublisherProfile
) {
    profile = pub
    originalProfile = orig

    // Null names and bios become empty strings; image URLs keep null.
    displayName = pub.displayName ?: ""
    aboutYou = pub.aboutYou ?: ""
    avatarUrl = pub.avatarUrl
    backgroundUrl = pub.bgImageUrl

    isLoading = false
}
