/*
 * Keeps four Compose states for the launch data load. All start false, and clear() resets all of
 * them together, so a reused instance starts over exactly like a new one.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.page

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Load state of the onboarding data behind the launch page and the favorites feed (PageDataVM
 * fills it). Each flag is read both as a property and as a call.
 */
class LaunchDataVM {
    @get:JvmName("isDataReadyState")
    val isDataReady: MutableState<Boolean> = mutableStateOf(false)

    @get:JvmName("isDataErrorState")
    val isDataError: MutableState<Boolean> = mutableStateOf(false)

    @get:JvmName("isFetchingDataState")
    val isFetchingData: MutableState<Boolean> = mutableStateOf(false)

    /** Whether the launch page content is shown (after its entry animation). */
    @get:JvmName("isVisibleState")
    val isVisible: MutableState<Boolean> = mutableStateOf(false)

    fun isDataReady(): MutableState<Boolean> = isDataReady
    fun isDataError(): MutableState<Boolean> = isDataError
    fun isFetchingData(): MutableState<Boolean> = isFetchingData
    fun isVisible(): MutableState<Boolean> = isVisible

    fun clear() {
        isDataReady.value = false
        isDataError.value = false
        isFetchingData.value = false
        isVisible.value = false
    }
}
