/*
 * Banner data plus a visibility state that starts as hidden and that callers switch on.
 */
package com.cyrorio.liketoknowit.compose.banner.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * A banner shown at the top of a feed: its [title], its [imageUrl] and what a tap on it does
 * ([onClick]). It stays hidden until isVisible() is set, e.g. once a banner was found for the
 * page.
 */
class BaseBannerVM(
    val title: String,
    val imageUrl: String,
    val onClick: () -> Unit,
) {
    /**
     * Starts as false, so BannerComposable draws nothing until someone sets it.
     */
    private val visible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Hands out the state itself; callers set .value to show or hide the banner.
     */
    fun isVisible(): MutableState<Boolean> = visible
}
