/*
 * Curate screen state with an interest list and a title refresh counter. isEmpty depends only on
 * the list.
 */
package com.cyrorio.liketoknowit.compose.curate

import models.interests.Interest

data class CurateUiState(
    val interests: List<Interest> = emptyList(),
    val titleRefreshVersion: Int = 0
) {
    val isEmpty get() = interests.isEmpty()
}
