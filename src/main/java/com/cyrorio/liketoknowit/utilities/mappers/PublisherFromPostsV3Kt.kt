@file:JvmName("PublisherFromPostsV3Kt")

package com.cyrorio.liketoknowit.utilities.mappers

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import models.PostV3

/**
 * Publisher built from the first post's embedded V3 profile, or from an empty profile
 * when there is none.
 */
fun List<PostV3>?.firstPostsV3Publisher(): Publisher {
    // Only the first post is read; a null or empty list falls back to an empty ProfileLegacy.
    val profile = this?.firstOrNull()?.profile
    val legacy = profile?.toLegacy() ?: ProfileLegacy()
    return Publisher(legacy)
}
