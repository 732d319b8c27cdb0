/*
 * Holds the creator matching page's observable ready flag, which clear() resets.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.page

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Load state of the creator matching page: ready once its creators are prepared.
 */
class CMDataVM {
    /**
     * JvmName keeps this getter from clashing with the isDataReady() function on the JVM.
     */
    @get:JvmName("isDataReadyState")
    val isDataReady: MutableState<Boolean> = mutableStateOf(false)

    fun isDataReady(): MutableState<Boolean> = isDataReady

    fun clear() {
        isDataReady.value = false
    }
}
