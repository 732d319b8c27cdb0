package com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments

import android.os.Bundle
import androidx.compose.runtime.Composable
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
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import org.koin.compose.currentKoinScope
import timber.log.Timber

data class GlobalSearchComposeNavKey(
    override val arguments: Bundle?,
    override val entryIsDeeplink: Boolean,
    val boundGlobalSearchViewModel: GlobalSearchViewModel?,
    override val runWhenScreenReady: ((GlobalSearchScreenHost) -> Unit)? = null
) : FragmentLtkNavKey("GlobalSearchComposeNavKey"), LtkScreenNavKey, FragmentLtkNavComposer {

    @Composable
    override fun Compose() {
        GlobalSearchComposeNavContent(key = this)
    }
}

@Composable
private fun GlobalSearchComposeNavContent(
    key: GlobalSearchComposeNavKey?
) {
    // Popping and returning early leaves nothing composed for a null key.
    val k = key
    if (k == null) {
        Timber.d("GlobalSearchComposeNavKey: invalid key, popping")
        Backstack.onAppBack()
        return
    }
    val globalSearchViewModel = k.boundGlobalSearchViewModel
    // The view model is not serialized with the key's arguments, so a key rebuilt without it
    // cannot show the screen and is popped instead.
    if (globalSearchViewModel == null) {
        Timber.d("GlobalSearchComposeNavKey: missing GlobalSearchViewModel, popping")
        Backstack.onAppBack()
        return
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The cast throws if the composition is not hosted inside a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    val rootView = LocalView.current

    // FollowerViewModel is resolved from the current Koin scope and handed to the host.
    val koinScope = currentKoinScope()
    // Keyed on the Koin scope, so a new scope yields a fresh FollowerViewModel, while the host
    // keeps the one it captured.
    val followViewModel: FollowerViewModel = remember(koinScope) {
        koinScope.get(FollowerViewModel::class)
    }

    // The host is built outside the disposable effect and keyed to the destination's internal id.
    val host = remember(k.internalId) {
        GlobalSearchScreenHost(
            lifecycleOwner = lifecycleOwner,
            hostingActivity = activity,
            boundViewModel = globalSearchViewModel,
            arguments = k.arguments ?: Bundle.EMPTY,
            followViewModel = followViewModel,
            entryIsDeeplink = k.entryIsDeeplink,
            runWhenScreenReady = k.runWhenScreenReady
        )
    }

    // VideoContent wiring and host initialization that needs the root view run in an effect
    // keyed to the destination, and the host is disposed when the effect leaves.
    DisposableEffect(k.internalId) {
        // Bind VideoContent to this key for display
        k.getVideoContentOrNull()?.setLtkNavKeyForDisplayOnly(k)

        // prepare runs before onViewReadyForWork, and both run once per internalId rather than on
        // every recomposition.
        host.prepare()
        host.onViewReadyForWork(rootView)

        onDispose {
            // Dispose the host on destination exit.
            host.dispose()
        }
    }

    GlobalSearchScreen(
        host = host
    )
}
