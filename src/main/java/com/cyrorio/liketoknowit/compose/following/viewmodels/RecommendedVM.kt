/*
 * Compose-observable state filled by RecommendedFetcher: carousel view models in a snapshot list,
 * a loader flag toggled while fetching, and a visibility flag set after fetching.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM

class RecommendedVM(
    var items: SnapshotStateList<RecommendedCarouselVM> = mutableStateListOf(),
    var isVisible: MutableState<Boolean> = mutableStateOf(false),
    var isShowLoader: MutableState<Boolean> = mutableStateOf(false),
)
