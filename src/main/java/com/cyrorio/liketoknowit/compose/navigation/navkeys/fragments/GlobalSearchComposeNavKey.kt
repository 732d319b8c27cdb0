/*
 * Renders the global search screen as a navigation destination and logs a navigation event
 * whenever a key is constructed. The caller must attach a GlobalSearchViewModel to the key before
 * it is shown, or the content pops the back stack instead of drawing. The content creates one
 * GlobalSearchScreenHost per internal id, prepares it, passes it the root view inside a
 * DisposableEffect and disposes it when that effect leaves.
 */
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.compose.globalsearch.GlobalSearchScreen
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getVideoContentOrNull
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import org.koin.compose.currentKoinScope
import timber.log.Timber

/**
 * The default content uses a safe cast, so if it is invoked with a key of another type it receives
 * null and pops the back stack.
 */
data class GlobalSearchComposeNavKey(
    override val name: String = DEFAULT_NAME,

    override var onBack: () -> Boolean = { false },

    override var metadata: Map<String, Any> = fadeInFadeOutSpringy(),

    override var tabScreen: TabScreen = TabScreen.Feed,

    override var containerColor: MutableState<Color> = mutableStateOf(RunwayColors.baseWhite),

    override var showBottomNavBar: MutableState<Boolean> = mutableStateOf(true),

    override var hideSystemUI: MutableState<Boolean> = mutableStateOf(false),

    override var onPositionChange: (PositionChange, LtkNavKey) -> Unit = { _, _ -> },
    var arguments: Bundle? = null,
    var modifier: Modifier = Modifier.fillMaxSize(),

    //  Renders the global search screen for this key.
    override var content: @Composable (navKey: LtkNavKey) -> Unit = { navKey ->
        GlobalSearchComposeNavContent(navKey as? GlobalSearchComposeNavKey)
    },
): LtkNavKey(name, content, onBack, metadata, containerColor = containerColor, hideSystemUI = hideSystemUI, onPositionChange = onPositionChange) {
    // This is read only when the host is first created for an internal id, so changing it after
    // that first composition has no effect on the screen.
    var entryIsDeeplink: Boolean = false

    init {
        // Copies the constructor's tab onto the base class property so that both hold the same
        // value.
        super.tabScreen = tabScreen
        //  Tracking failures must not break navigation.
        try {
            // Any Throwable is swallowed, so a tracking failure cannot abort key construction.
            Eventing.trackNavigation(this.javaClass, "pushed-to", false, name, emptyMap<String, String>())
        } catch (e: Throwable) {
        }
    }

    // Only the first 8 characters of internalId are shown, which keeps log lines short while still
    // telling instances apart.
    override fun toString(): String = "   GlobalSearchCNK: myTab=${myTab()}, name=${name}-${internalId.take(8)}"

    companion object {
        const val DEFAULT_NAME = "GlobalSearchCompose"
    }

    // Must be non-null by the time the content composes; if it is null, the content logs and pops
    // the back stack without rendering.
    var boundGlobalSearchViewModel: GlobalSearchViewModel? = null
    //  Invoked with the screen host once the global search screen is ready.
    var runWhenScreenReady : (GlobalSearchScreenHost) -> Unit = { }

}

@Composable
private fun GlobalSearchComposeNavContent(
    key: GlobalSearchComposeNavKey?
) {
    // A null key here means the content was invoked with a key of another type, so the destination
    // is popped and nothing is drawn.
    val k = key
    if (k == null) {
        Timber.d("GlobalSearchComposeNavKey: invalid key, popping")
        Backstack.onAppBack()
        return
    }
    val globalSearchViewModel = k.boundGlobalSearchViewModel
    if (globalSearchViewModel == null) {
        Timber.d("GlobalSearchComposeNavKey: missing GlobalSearchViewModel, popping")
        Backstack.onAppBack()
        return
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The cast throws ClassCastException unless this composable is hosted in a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    val rootView = LocalView.current

    // FollowerViewModel is resolved from the current Koin scope and handed to the host.
    val koinScope = currentKoinScope()
    // Keyed on the scope, so recompositions reuse the same instance until the scope changes.
    val followViewModel: FollowerViewModel = remember(koinScope) {
        koinScope.get(FollowerViewModel::class)
    }

    // The host is built outside the disposable effect and keyed to the destination's internal id.
    val host = remember(k.internalId) {
        // All constructor inputs are captured on the first composition for this internal id, and
        // later changes to them are ignored. Null arguments become Bundle.EMPTY.
        GlobalSearchScreenHost(
            lifecycleOwner = lifecycleOwner,
            activity = activity,
            globalSearchViewModel = globalSearchViewModel,
            arguments = k.arguments ?: Bundle.EMPTY,
            followerViewModel = followViewModel,
            isDeeplink = k.entryIsDeeplink,
            runWhenCreated = k.runWhenScreenReady
        )
    }

    // VideoContent wiring and host initialization that needs the root view run in an effect
    // keyed to the destination, and the host is disposed when the effect leaves.
    DisposableEffect(k.internalId) {
        // Bind VideoContent to this key for display
        getVideoContentOrNull(k)?.ltkNavKeyForDisplayOnly = k

        // The host is prepared first and only then handed the root view.
        host.prepare()
        host.onViewReadyForWork(rootView)

        onDispose {
            // Dispose the host on destination exit.
            host.dispose()
        }
    }

    // This receives the same host instance that the effect above prepares and later disposes.
    GlobalSearchScreen(
        host = host
    )
}
