package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.kotlinextensions.publisherEncoding
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import kotlin.text.Regex

import models.brands.response.profiles.ConsumerProfile

/**
 * Client invite link for sharing a consumer's own profile.
 */
fun consumerProfileInviteShareUrl(consumerProfileUserId: String): String {
    val trimmed = consumerProfileUserId.trim()
    if (trimmed.isEmpty()) return "https://www.shop.example/"
    return "https://www.shop.example//user/$trimmed?invite=true"
}

/**
 * Builds a [Publisher] from a brands consumer profile, or null when the user id is missing or blank.
 */
fun publisherFromBrandsConsumerProfile(profile: ConsumerProfile): Publisher? {
    val uid = profile.userId?.takeIf { it.isNotBlank() } ?: return null
    val displayName = profile.displayName?.takeIf { it.isNotBlank() } ?: profile.name
    val legacy =
        ProfileLegacy(
            uid,
            profile.avatarUrl,
            profile.name,
            null,
            displayName,
            profile.name ?: profile.displayName,
        )
    legacy.consumerProfileUuid = profile.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
    return Publisher(legacy)
}

private val WEB_PROFILE_SLUG_PATTERN = Regex("")

/**
 * Public web profile URL: uses the encoded name slug when it matches [WEB_PROFILE_SLUG_PATTERN],
 * otherwise the trimmed user id.
 */
fun consumerProfilePublicWebProfileUrl(
    profileUserId: String,
    nameSlug: String?,
): String {
    val base = "https://www.shop.example/"
    return "$base/profile/${webProfilePathSegment(profileUserId, nameSlug)}"
}

private fun webProfilePathSegment(
    profileUserId: String,
    nameSlug: String?,
): String {
    val id = profileUserId.trim().takeIf { it.isNotEmpty() } ?: return profileUserId
    val slug = nameSlug?.trim()?.takeIf { it.isNotEmpty() }
    if (slug != null && WEB_PROFILE_SLUG_PATTERN.matches(slug)) {
        return publisherEncoding(slug)
    }
    return id
}
