/*
 * Carries a recently viewed product's name and image strings, plus a Compose-observable liked flag
 * that defaults to false.
 */
package com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class RecentlyViewedProductVM(
    val name: String = "",
    val productImage: String = "",
    val profileImage: String = "",
    val isLiked: MutableState<Boolean> = mutableStateOf(false)
)
