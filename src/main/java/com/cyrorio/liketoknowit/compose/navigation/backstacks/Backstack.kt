/*
 * Holds one tab's navigation history as an observable Compose list of nav keys, whose last entry
 * is the top of stack (tos). Pushes go through add, which trims via the manager, appends to the
 * key's own tab backstack, then notifies listeners, tracking and logging. pop and remove tear keys
 * down instead. Back presses enter through onAppBack on the selected tab's backstack, trying the
 * top key's own handler before popping. checkIntegrity and insertTabAtBosIfMissing keep the owning
 * tab screen at index 0.
 */
package com.cyrorio.liketoknowit.compose.navigation.backstacks

import androidx.compose.runtime.mutableStateListOf
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getTabScreenOrNull
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.FragmentEmbedHost
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GlobalSearchComposeNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import org.koin.java.KoinJavaComponent
import timber.log.Timber

open class Backstack {

    val asList: List<LtkNavKey>
        get() = _backstack
    val tos: LtkNavKey?
        get() = _backstack.lastOrNull()

    /**
     * Seeds an empty backstack with the default tab, so callers always get a key back.
     */
    fun tosOrInitialize() = tos ?: justAdd(TabScreen.defaultTab)

    /**
     * Unlike add, this skips trimming, listener notification and tracking, and logs only when log
     * is true.
     */
    fun justAdd(navKey: LtkNavKey, log: Boolean = false): LtkNavKey =
        navKey.also {
            _backstack.add(it)
            if (log) manager.log.logBackstacks("after justAdd()")
        }

    /**
     * Searches a reversed copy, so the most recent entry with this internalId is the one torn down
     * and removed. Returns null when nothing matches, otherwise the list's remove result.
     */
    fun remove(internalId: String): Boolean? = synchronized(_backstack) {
        _backstack.toList().reversed()
            .firstOrNull { it.internalId == internalId }
            ?.let { navKey ->
                navKey.tearDownNavKey()
                _backstack.remove(navKey)
            }
    }


    /**
     * The old tos is captured before anything changes. When TabScreen.selectNextTab() returns
     * non-null, nothing is removed and at most a scroll to top happens. Otherwise the top key is
     * removed and listeners hear of the new tos and the popped key. Returns the tos afterwards,
     * null once empty, which defaultOnBack reads as unhandled.
     */
    fun pop(): LtkNavKey? = tos.let {
        if (TabScreen.selectNextTab() != null) scrollToTop(it, tos)
        else {
            tos?.removeNavKey()
            tos.afterPopNotify(it)
            manager.log.logBackstacks("after pop()")
        }
        tos
    }

    fun scrollToTop(oldNavKey: LtkNavKey?, tos: LtkNavKey?) {
        // Scrolls only when the default tab was on top and still is, the tab stack holds at most
        // one entry and the default tab is selected: a back press on an already reset home tab
        // scrolls its content up.
        val itsDefaultTabAgain = oldNavKey == tos && oldNavKey == TabScreen.defaultTab
        val tabScreenIsReset = itsDefaultTabAgain && TabScreen.tabTos == TabScreen.defaultTab &&
                TabScreen.tabAsList.size <= 1 && TabScreen.appTabSelected == TabScreen.defaultTab

        if (tabScreenIsReset) {
            (TabScreen.defaultTab.state.value as? ScrollToTopDelegate)?.scrollToTop { }
        }
    }

    private fun LtkNavKey?.afterPopNotify(oldNavKey: LtkNavKey?) {
        // The receiver is the tos after the pop; oldNavKey is the key that was on top before it.
        manager.listen.notify(this)
        manager.listen.notifyNavKeyItsBeenPopped(oldNavKey)
        manager.track.trackNavigation(oldNavKey, "popped-to")
        manager.log.logBackstacks("after pop()")
    }

    fun add(navKey: LtkNavKey): LtkNavKey = navKey.also {
        // Trimming runs before oldTos is read, so the hidden notice goes to whatever is on top
        // after trimming.
        manager.trim.trim()
        val oldTos = tos
        // Pushes onto the backstack of the key's own tabScreen, which may differ from this one.
        // With a null tabScreen nothing is pushed, yet the notifications below still run.
        navKey.tabScreen?.backstack?.justAdd(navKey)
        afterAddNotify(navKey, oldTos)
    }

    private fun afterAddNotify(navKey: LtkNavKey, oldTos: LtkNavKey?) {
        // Announces this backstack's tos, then tells the previous top it is hidden, then tells the
        // new key it is visible for the first time.
        manager.listen.notify(tos)
        manager.listen.notifyNavKeyItsBeenHidden(oldTos)
        manager.listen.notifyNavKeyOfItsFirstVisibility(navKey)
        manager.track.trackNavigation(navKey, "pushed-to")
        manager.log.logBackstacks("after add()")
    }

    // Keeps the owning tab screen at the bottom and removes any other tab screens stacked above it
    fun checkIntegrity() {
        // The flag makes nested calls return at once, and finally clears it even if initialization
        // throws.
        if (isCheckingIntegrity) return
        isCheckingIntegrity = true
        try {
            (TabScreen.allTabs + TabScreen.Creators + TabScreen.Favorites).firstOrNull { it.backstack == this }?.let { tabOfThisBackstack ->
                if (_backstack.getOrNull(0) != tabOfThisBackstack) {
                    RsApplication.appBase.homeActivityLet { home -> TabScreen.initializeTab(false, tabOfThisBackstack, home) }
                }
            }
            // With more than one entry, every TabScreen above index 0 is removed. A copy is
            // iterated because removal changes the list.
            _backstack.nullIf { (it?.size ?: 0) <= 1 }?.apply {
                toList().drop(1).filterIsInstance<TabScreen>().forEach { _backstack.remove(it) }
            }
        } finally {
            isCheckingIntegrity = false
        }
    }


    // -----------------------------------------------------------------------
    //  Private implementation
    // -----------------------------------------------------------------------

    private val manager: BackstackManager by KoinJavaComponent.inject(BackstackManager::class.java)
    private val _backstack = mutableStateListOf<LtkNavKey>()

    /**
     * Null when there is no tos or no onBack, or when onBack returns false. In each of those cases
     * onAppBack falls back to popping.
     */
    private fun customOnBack(): Boolean? = tos?.onBack?.invoke().nullIfFalse()

    private fun defaultOnBack(): Boolean = pop() != null

    fun reset() {
        // Each key goes through removeNavKey, iterating a copy, before the list is cleared.
        _backstack.toList().forEach { it.removeNavKey() }
        _backstack.clear()
    }

    fun insertTabAtBosIfMissing(tabScreen: TabScreen) {
        // Compares the tab of the current bottom entry with tabScreen. An empty list or a mismatch
        // inserts tabScreen at index 0 without removing anything.
        val tabOfThisBackstack = getTabScreenOrNull(_backstack.firstOrNull())?.tabScreen
        if (tabOfThisBackstack != tabScreen) {
            _backstack.add(0, tabScreen)
        }
    }

    private var isCheckingIntegrity = false


    /**
     * Scans the backstacks of all tabs, not only this one, for a host embedding a fragment of
     * clazz.
     */
    fun isFragmentAlreadyOnABackstack(clazz: Class<*>): Boolean =
        TabScreen.allTabs.firstOrNull { tab ->
            tab.backstack.asList.any { navKey -> (navKey as? FragmentEmbedHost)?.embedsFragment(clazz) == true }
        } != null

    // -----------------------------------------------------------------------
    //  Companion object (static- members)
    // -----------------------------------------------------------------------

    companion object {

        /**
         * Returns whether the back press was handled: the top key's onBack wins when it returns
         * true, otherwise the selected tab's backstack pops.
         */
        fun onAppBack() = TabScreen.tabBackstack.customOnBack().let {
            if (it != null) {
                logNavigationTrace("onAppBack custom handled=$it selectedTab=${TabScreen.appTabSelected.name} tabBackstackSize=${TabScreen.tabBackstack.asList.size} tos=${TabScreen.tos?.name}")
                it
            } else {
                TabScreen.tabBackstack.defaultOnBack().also {
                    logNavigationTrace("onAppBack default handled=$it selectedTab=${TabScreen.appTabSelected.name} tabBackstackSize=${TabScreen.tabBackstack.asList.size} tos=${TabScreen.tos?.name}")
                }
            }
        }


        /** Shows [navKey] on the selected tab (the call form most screens use). */
        @JvmName("navigateToKey")
        fun navigateTo(navKey: LtkNavKey) = navKey.navigateTo()

        /**
         * Binds the key to the selected tab first, because add pushes onto the backstack of the
         * key's tabScreen.
         */
        fun LtkNavKey.navigateTo() {
            tabScreen = TabScreen.appTabSelected
            TabScreen.tabBackstack.add(this)
        }

        fun getScreenAtTos(): Screen<*>? = TabScreen.tos as? Screen<*>
        @get:JvmName("screenAtTosValue")
        val screenAtTos: Screen<*>? get() = getScreenAtTos()
        /**
         * Null when the tos is not a FragmentEmbedHost or any step in the chain is absent.
         */
        fun getFragmentAtTos(): Fragment? = (TabScreen.tos as? FragmentEmbedHost)?.fragmentEmbedNavState?.value?.fragment?.get()
        // The property form, which other callers read; a second JVM name keeps both.
        @get:JvmName("fragmentAtTosValue")
        val fragmentAtTos: Fragment? get() = getFragmentAtTos()
        fun isGlobalSearchComposeNavKeyAtTos() = TabScreen.tos is GlobalSearchComposeNavKey

        // -----------------------------------------------------------------------
        //  Private implementation
        // -----------------------------------------------------------------------

        private fun logNavigationTrace(message: String) = Timber.tag("ANDROID-1666").i(message)
    }
}
