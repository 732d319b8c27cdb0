/*
 * Serializable Watch filter chip with display name, location and interest keys, and an optional
 * video URL.
 */
package com.cyrorio.liketoknowit.watch

import kotlinx.serialization.Serializable

@Serializable
data class WatchLocationFilter(
    val name: String = "",
    val location: String = "",
    val interest: String = "",
    val videoUrl: String? = null,
)
