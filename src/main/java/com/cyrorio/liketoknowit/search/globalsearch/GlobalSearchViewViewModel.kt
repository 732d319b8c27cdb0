/*
 * Opens the global search screen. It packs the query hint, the query and an immediate-search flag
 * into a Bundle, then wraps that Bundle in a GlobalSearchComposeNavKey together with the caller's
 * GlobalSearchViewModel, a deeplink flag and a ready callback. Both showFragment overloads lead
 * into one private push method, which selects the key's tab and then pushes the key onto the
 * Backstack. leave pops back through the Backstack, and tearDown resets the disposable container.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.os.Bundle
import androidx.core.os.bundleOf
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GlobalSearchComposeNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent

class GlobalSearchViewViewModel : KoinComponent {

    private var disposables = CompositeDisposable()

    fun showFragment(
        globalSearchViewModel: GlobalSearchViewModel,
        queryHint: CharSequence?,
        query: String?,
    ) {
        val args = bundleOf(
            "ARG_QUERY_HINT" to queryHint,
            "ARG_QUERY" to query,
            "ARG_SEARCH_IMMEDIATELY" to true
        )
        pushGlobalSearchComposeNav(
            tabScreen = TabScreen.appTabSelected,
            bundle = args,
            globalSearchViewModel = globalSearchViewModel,
        )
    }

    /**
     * A call with only three arguments resolves to the overload above, because Kotlin prefers the
     * candidate that needs no default values. This overload is reached only when
     * searchImmediately, isDeeplink or runWhenCreated is passed.
     */
    fun showFragment(
        globalSearchViewModel: GlobalSearchViewModel,
        queryHint: CharSequence?,
        query: String?,
        searchImmediately: Boolean = true,
        isDeeplink: Boolean = false,
        runWhenCreated: (GlobalSearchScreenHost) -> Unit = {}
    ) {
        val args = bundleOf(
            "ARG_QUERY_HINT" to queryHint,
            "ARG_QUERY" to query,
            "ARG_SEARCH_IMMEDIATELY" to searchImmediately
        )
        pushGlobalSearchComposeNav(
            tabScreen = TabScreen.appTabSelected,
            bundle = args,
            globalSearchViewModel = globalSearchViewModel,
            isDeeplink = isDeeplink,
            runWhenCreated = runWhenCreated,
        )
    }

    private fun pushGlobalSearchComposeNav(
        tabScreen: TabScreen,
        bundle: Bundle?,
        globalSearchViewModel: GlobalSearchViewModel,
        isDeeplink: Boolean = false,
        runWhenCreated: (GlobalSearchScreenHost) -> Unit = {}
    ) {
        GlobalSearchComposeNavKey(tabScreen = tabScreen, arguments = bundle).apply {
            boundGlobalSearchViewModel = globalSearchViewModel
            entryIsDeeplink = isDeeplink
            runWhenScreenReady = runWhenCreated
        }.run {
            // The view model's retailer and media-type selections are emptied on every push, so a
            // newly opened search starts with none of them set.
            globalSearchViewModel.selectedRetailers.clear()
            globalSearchViewModel.selectedMediaTypes.clear()
            // When getVideoContentOrNull returns an object for this key, the key itself is stored
            // on that object as ltkNavKeyForDisplayOnly. A null result skips the assignment.
            LtkNavKey.getVideoContentOrNull(this)
                ?.ltkNavKeyForDisplayOnly = this
            // The key's tab is selected before navigateTo pushes the key. Here tabScreen is the
            // key's own property, which was set from the argument above.
            TabScreen.selectTab(tabScreen = this.tabScreen)
            Backstack.navigateTo(this)
        }
    }

    fun leave() {
        Backstack.onAppBack()
    }

    /**
     * The container is disposed and then replaced. Anything added after teardown is then tracked
     * by a fresh CompositeDisposable instead of being disposed at once, as a disposed one would
     * do.
     */
    fun tearDown() {
        disposables.dispose()
        disposables = CompositeDisposable()
    }

}
