package com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments

import android.os.Bundle

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.fadeInFadeOutSpringy
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel

/**
 * Nav key for the global search screen. The defaults put it under the Feed tab, on a white
 * container, with the bottom bar shown and system UI visible.
 */
data class GlobalSearchComposeNavKey(
    override val name: String = DEFAULT_NAME,

    override var onBack: () -> Boolean = { false },

    override var metadata: Map<String, Any> = fadeInFadeOutSpringy(),

    override var tabScreen: TabScreen = TabScreen.Feed,

    override var containerColor: MutableState<Color> = mutableStateOf(RunwayColors.baseWhite),

    override var showBottomNavBar: MutableState<Boolean> = mutableStateOf(true),

    override var hideSystemUI: MutableState<Boolean> = mutableStateOf(false),

    override var onPositionChange: (PositionChange, LtkNavKey?) -> Unit = { _, _ -> },
    var arguments: Bundle? = null,
    var modifier: Modifier = Modifier.fillMaxSize(),

    //  Renders the global search screen for this key.
    override var content: @Composable (navKey: LtkNavKey) -> Unit = { navKey ->
        GlobalSearchComposeNavContent(navKey as? GlobalSearchComposeNavKey)
    },
): LtkNavKey(name, content, onBack, metadata, containerColor = containerColor, hideSystemUI = hideSystemUI, onPositionChange = onPositionChange) {
    // Starts false on every new key; set it after construction when search is entered from a
    // deeplink.
    var entryIsDeeplink: Boolean = false

    init {
        // Passed on to the base class explicitly because the LtkNavKey constructor call does not
        // take the tab.
        super.tabScreen = tabScreen
        //  Tracking failures must not break navigation.
        try {
            // Runs once per constructed key, so copy() logs another push.
            Eventing.trackNavigation(this.javaClass, "pushed-to", false, name, emptyMap<String, Any>())
        } catch (e: Throwable) {
        }
    }

    // Only the first 8 characters of internalId are shown, enough to tell instances apart in logs.
    override fun toString(): String = "   GlobalSearchCNK: myTab=${myTab()}, name=${name}-${internalId.take(8)}"

    companion object {
        const val DEFAULT_NAME = "GlobalSearchCompose"
    }

    // Stays null until a view model is bound.
    var boundGlobalSearchViewModel: GlobalSearchViewModel? = null
    //  Invoked with the screen host once the global search screen is ready.
    var runWhenScreenReady : (GlobalSearchScreenHost) -> Unit = { }

}
