package com.cyrorio.liketoknowit.compose.navigation.listeners

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.video.core.ScreenNameTracker

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * Handle back stack change logic
 */
class OnBackstackChange {

    /**
     * Resolved lazily from Koin on first use, so the tracker must be registered before a back
     * stack change happens.
     */
    private val screenNameTracker: ScreenNameTracker by KoinJavaComponent.inject(ScreenNameTracker::class.java)

    /**
     * Called whenever the top of the back stack changes.
     */
    fun onChange(newTos: LtkNavKey?){
        // Order matters: the screen name is read from currentTos, so it has to be set before
        // setScreenName runs.
        hideProductCard(newTos)
        setCurrentTos()
        updateVideoContent(newTos)
        setScreenName()
    }

    /**
     * Hides the product card on every back stack change.
     */
    private fun hideProductCard(newTos: LtkNavKey?) {
        ScreenNavigation.productCardXState.value.hideProductCard()
    }

    /**
     * Reads the current top of stack from [TabScreen] instead of using the passed key.
     */
    fun setCurrentTos() {
        // Takes the stack top from TabScreen rather than the passed key, so the two can differ if
        // TabScreen has not updated yet.
        currentTos.value = TabScreen.tos
    }

    private fun updateVideoContent(newTos: LtkNavKey?) {
        // tell the video content which nav key it is displayed under
        LtkNavKey.getVideoContentOrNull(newTos)?.ltkNavKeyForDisplayOnly = newTos
    }

    /**
     * Reports the current screen to the screen name tracker.
     */
    private fun setScreenName() {
        // Does nothing while currentTos is still null.
        currentTos.value?.let {
            val currentScreen = generateScreenIdentifier(it)

            screenNameTracker.currentScreen = currentScreen
            Timber.d("visibility: currentScreen=$currentScreen")
        }
    }
    
    /**
     * Builds a screen identifier from the key name and the first 8 characters of its internal id.
     */
    private fun generateScreenIdentifier(navKey: LtkNavKey): String {
        // The id is cut to its first 8 characters; a shorter id is used whole. For example, name
        // "Home" with an id starting "abcdef123" gives "Home-abcdef12".
        return "${navKey.name}-${navKey.internalId.take(8)}"
    }

    companion object {
        /**
         * Shared by every instance and readable from anywhere; it starts as null until the first
         * back stack change.
         */
        val currentTos = MutableStateFlow<LtkNavKey?>(null)
    }
}
