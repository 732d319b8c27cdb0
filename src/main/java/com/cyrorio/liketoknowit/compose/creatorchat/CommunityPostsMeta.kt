/*
 * Paging fields for a posts response. Both are null when absent.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.serialization.Serializable

@Serializable
data class CommunityPostsMeta(
    val next: String? = null,
    val totalResults: Int? = null,
)
