/*
 * Defines the app's tabs as a fixed set of singleton nav keys, each carrying its title, icons,
 * composable content, selection hook, own backstack, view-model state and tracking info. The
 * companion keeps an observable history of tab selections; the current tab is the last entry of
 * that history, or defaultTab when it is empty. selectTab is the main entry point: it checks the
 * target backstack, creates missing state, records the selection and notifies BackstackManager,
 * then clears Menu and transient UI before running tracking and the tab's hook. selectNextTab
 * steps back through the history once a tab has returned to the depth it had when recorded, and
 * clearTabBackstack trims a tab to its root and resets its history entries to index 0.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.Constants
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileTabVM
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.navigation.DiscoverSearchMergeNavigation
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.tabs.PulseHeartVM
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedActivityCenter
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedCollabs
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedConsumerProfile
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedCreators
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedFavorites
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedFeed
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedMenu
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedSearch
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedV2Discover
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedWatch
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.watch.WatchTabRootVM
import common.extensions.KotlinExtensions.nullIfEmpty
import java.util.UUID
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Base of every tab; state starts null and is filled by createTabScreenState, while backstack is a
 * separate Backstack instance per tab object that lives as long as the object.
 */
sealed class TabScreen(
    override val name: String,
    val title: Int,
    val iconSelected: Int,
    val iconUnselected: Int,
    override var content: @Composable (LtkNavKey) -> Unit,
    var onTabSelected: () -> Unit,
    val backstack: Backstack = Backstack(),
    var state: MutableState<ITabScreen?> = mutableStateOf(null),
    var trackingInfo: TrackingInfo,
) : LtkNavKey(name, content) {

    /**
     * Sets the inherited tabScreen to the instance under construction, so each tab object refers
     * to itself as its own tab.
     */
    init {
        tabScreen = this
    }

    companion object {

        /**
         * Resolved lazily through Koin on first use, so the container must be started before any
         * tab selection notifies or logs.
         */
        private val backstackManager: BackstackManager by KoinJavaComponent.inject(BackstackManager::class.java)

        /**
         * Rebuilt on every call, so a change of user or of the creator setting shows up at the
         * next read; for a non-publisher the result is Feed, Discover, Watch, ConsumerProfile,
         * Search, and Collabs is slotted in after Watch only when both checks pass.
         */
        private fun getBaseNavTabsInOrder(): List<TabScreen> {
            val isPublisher = User.getCurrentUser()?.isPublisherById() == true && AppConfig.isCheckedIAmACreator
            return listOfNotNull(Feed, Discover, Watch, Collabs.takeIf { isPublisher }, ConsumerProfile, Search)
        }
        /**
         * Visible tabs are decided by DiscoverSearchMergeNavigation from the base list, the
         * Discover tab and the merge feature flag; like the base list it is recomputed on each
         * read.
         */
        val navTabsInOrder: List<TabScreen> get() {
            return DiscoverSearchMergeNavigation.visibleTabs(
                getBaseNavTabsInOrder(),
                Discover,
                IsFeatureFlag.discoverSearchMergeEnabled()
            )
        }
        /**
         * The base list never contains ActivityCenter, so the takeIf always keeps it and the
         * result is the base tabs followed by ActivityCenter and Menu; Favorites and Creators are
         * not part of this list.
         */
        val allTabs : List<TabScreen> get() {
            return (getBaseNavTabsInOrder() + listOfNotNull(ActivityCenter.takeIf { ActivityCenter !in getBaseNavTabsInOrder() }, Menu))
        }
        /**
         * Falls back to allTabs.first(), which is Feed because the base list always starts with
         * Feed.
         */
        val defaultTab : TabScreen get() {
            return navTabsInOrder.firstOrNull() ?: allTabs.first()
        }

        /**
         * Setting this records a selection rather than overwriting a single field; reading it
         * returns the tab of the newest history entry.
         */
        var appTabSelected: TabScreen
            get () {
            return  _appTabSelected.lastOrNull()?.currentTab ?: defaultTab
            }
            set (value) {
                val lastTab = _appTabSelected.lastOrNull()
                val lastTabName = lastTab?.currentTab
                val lastTabLastIndex = lastTab?.atIndex
                // atIndex remembers how deep the tab's backstack was when it was selected, e.g. a
                // Feed backstack of three keys gives 2.
                val newScreenNextIndex = value.backstack.asList.lastIndex
                // Drops a repeat of the same tab at the same depth: selecting Feed twice with
                // three keys adds one entry, but after a fourth key is pushed a second Feed entry
                // with atIndex 3 is added.
                if (lastTabName == value && lastTabLastIndex == newScreenNextIndex) return
                _appTabSelected.add(TabSelected(atIndex = value.backstack.asList.lastIndex, value))
                // The value passed is read back through the getter, so it is the tab that was just
                // recorded.
                backstackManager.listen.notify(appTabSelected)
            }

        /**
         * Snapshot state list, so composables reading the selection history recompose when it
         * changes; declared after appTabSelected, which is safe because that property has no
         * backing field.
         */
        private val _appTabSelected = mutableStateListOf<TabSelected>()

        val tos : LtkNavKey? get() {
            return appTabSelected.backstack.tos // the lastTabSelected
        }
        val tabBackstack : Backstack get() {
            return appTabSelected.backstack // the lastTabSelected
        }
        /**
         * Returns the live list itself, so callers see later additions and removals and must not
         * hold it expecting a snapshot.
         */
        val tabStack : List<TabSelected> get() {
            return _appTabSelected // the tabs remembered
        }
        /**
         * Extension defined inside the companion, so it is only in scope here and in code that
         * imports it from TabScreen.Companion.
         */
        fun TabSelected.getAsList (): List<LtkNavKey>? {
            return this.currentTab.backstack.asList
        }
        val tabAsList : List<LtkNavKey> get() {
            return appTabSelected.backstack.asList // the items remembered for lastTabSelected
        }
        val tabTos : LtkNavKey? get() {
            return appTabSelected.backstack.asList.lastOrNull() // TOS for the current tab
        }
        fun addToTabStack (list: List<TabSelected>) {
            _appTabSelected.addAll(list)
        }
        fun popTabStack () : TabSelected? {
            return _appTabSelected.removeLastOrNull()
        }
        fun resetTabStack() {
            _appTabSelected.clear()
        }
        fun removeFirstTabStack () : TabSelected? {
            return _appTabSelected.removeFirstOrNull()
        }
        fun selectDefaultTab() {
            appTabSelected = defaultTab
        }
        fun printAppTabSelectedStack () : String {
            return ("\nappTabSelectedStack:\n   " +  _appTabSelected.joinToString("\n   ") + "\n")
        }
        // Falls back to the previously selected tab once the current tab is at its last remembered entry
        fun selectNextTab() : LtkNavKey? {
            val lastTab = _appTabSelected.lastOrNull()
            // True when the newest entry's tab backstack has shrunk back to the depth recorded for
            // it; e.g. history Feed@0, Discover@2 with Discover holding three keys pops Discover
            // and returns Feed, while with four keys it returns null and leaves the history as is.
            if (lastTab != null && lastTab.atIndex == lastTab.getAsList()?.lastIndex)
            {
                // When the popped entry was the only one, the getter falls back to defaultTab.
                if (popTabStack() == null) selectDefaultTab()
                // Notifies with null, unlike the setter which passes the new tab.
                backstackManager.listen.notify(null)
                backstackManager.log.logBackstacks("selectNextTabIf()")
                return appTabSelected
            }
            return null
        }
        /**
         * force re-runs the selection side effects even when tabScreen is already current; in that
         * case prevTab equals tabScreen, and the setter may still skip adding a history entry if
         * the backstack depth is unchanged.
         */
        fun selectTab(tabScreen: TabScreen, force: Boolean = false) {
            selectTabPrecheck(tabScreen)
            ensureTabStateInitialized(tabScreen)
            Timber.tag("ANDROID-1666").i(
                "selectTab start requested=${tabScreen.name} " +
                    "current=${appTabSelected.name} force=$force requestedBackstack=${tabScreen.backstack.asList?.size}"
            )
            // The precheck and state creation above run even when nothing below does, so
            // reselecting the current tab still creates missing state.
            if (appTabSelected != tabScreen || force) {
                // Captured before the setter runs, since afterwards appTabSelected already returns
                // the new tab.
                val prevTab = appTabSelected
                appTabSelected = tabScreen
                // The leave hook runs only on an actual switch away from Watch, after the new tab
                // is recorded and before cleanup and the new tab's hook.
                if (prevTab == Watch && tabScreen != Watch) {
                    OnTabSelectedWatch.onLeaveWatchTab()
                }
                // Cleanup runs before onTabSelected, so the new tab's hook sees an emptied Menu
                // backstack and reset search results.
                cleanUpAfterSelectingTab()
                onTabSelected(tabScreen, prevTab)
            }
            Timber.tag("ANDROID-1666").i(
                "selectTab end requested=${tabScreen.name} selectedNow=${appTabSelected.name} " +
                    "selectedBackstack=${appTabSelected.backstack.asList?.size}"
            )
        }

        private fun selectTabPrecheck(tabScreen: TabScreen) {
            tabScreen.backstack.checkIntegrity()
        }

        /**
         * Leaves existing state untouched; Collabs, Search and Menu get no state from
         * createTabScreenState, so for them this check runs again on every selection.
         */
        private fun ensureTabStateInitialized(tabScreen: TabScreen) {
            if (tabScreen.state.value != null) return
            val ltkAppState = LtkAppVM.ltkAppState
            if (ltkAppState != null) {
                createTabScreenState(tabScreen, ltkAppState.owner)
                return
            }
            // Without app state there is no LifecycleOwner to build the view model, so state stays
            // null until a later call finds one.
            Timber.w("ensureTabStateInitialized: ltkAppState null for ${tabScreen.name}")
        }

        /**
         * Tracking is sent before the tab's own hook runs.
         */
        private fun onTabSelected(tabScreen: TabScreen, previousTab: TabScreen) {
            trackNavigation(tabScreen, previousTab)
            tabScreen.onTabSelected.invoke()
        }

        private fun cleanUpAfterSelectingTab() {
            hideProductCard()
            SearchResultsInfo.reset()
            // Menu is trimmed to its root on every tab switch, including switches to Menu itself.
            clearTabBackstack(Menu)
        }

        /**
         * Reduces the tab's backstack to its root key and rewinds all history entries for that tab
         * to index 0, so selectNextTab compares against the root afterwards.
         */
        fun clearTabBackstack(tabScreen: TabScreen) {
            val backstackSizeBefore = tabScreen.backstack.asList?.size
            val firstBefore = tabScreen.backstack.asList?.firstOrNull()?.name
            // Guarantees the tab's own key sits at the bottom, so the key kept at index 0 below is
            // the tab root.
            tabScreen.backstack.insertTabAtBosIfMissing(tabScreen)
            // Iterates over a copy made with toList so removing keys does not alter the list being
            // walked; index 0 is skipped, e.g. Discover, A, B leaves only Discover.
            tabScreen.backstack.asList?.nullIfEmpty()?.toList()?.let { list ->
                list.subList(1, list.size).forEach { it.removeNavKey() }
            }
            // Every entry for this tab is reset, not only the newest, because the tab can appear
            // several times in the history.
            for (item in tabStack) {
                if (item.currentTab == tabScreen) item.atIndex = 0
            }
            val backstackSizeAfter = tabScreen.backstack.asList?.size
            val firstAfter = tabScreen.backstack.asList?.firstOrNull()?.name
            Timber.tag("ANDROID-1666").i(
                "clearTabBackstack tab=${tabScreen.name} " +
                    "sizeBefore=$backstackSizeBefore firstBefore=$firstBefore " +
                    "sizeAfter=$backstackSizeAfter firstAfter=$firstAfter"
            )
            backstackManager.log.logBackstacks("clearTabBackstack()")
            val state = tabScreen.state.value
            // Only state objects that implement ScrollToTopDelegate are scrolled; the completion
            // callback is empty.
            if (state is ScrollToTopDelegate) {
                state.scrollToTop {}
            }
            if (tabScreen == Search) {
                val globalSearchViewModel: GlobalSearchViewModel = KoinJavaComponent.get(GlobalSearchViewModel::class.java)
                globalSearchViewModel.composeResetTick.intValue += 1 // Reset Search tab to its empty state.
            }
        }

        /**
         * With clearTabFirst the backstack is reset before the tab key is added, otherwise the key
         * is appended to whatever the backstack already holds; state is always recreated here.
         */
        fun initializeTab(clearTabFirst: Boolean, tabScreen: TabScreen, owner: LifecycleOwner) : LtkNavKey {
            if (clearTabFirst) tabScreen.backstack.reset()
            createTabScreenState(tabScreen, owner)
            return justAddTab(tabScreen)
        }

        /**
         * The when is exhaustive over the sealed objects, so a new tab object fails to compile
         * until a branch is added; each branch adds the tab's own key to its own backstack and
         * returns the added key.
         */
        private fun justAddTab(currentTab: TabScreen): LtkNavKey {
            return when (currentTab) {
                Feed -> Feed.backstack.justAdd(Feed)
                Watch -> Watch.backstack.justAdd(Watch)
                Favorites -> Favorites.backstack.justAdd(Favorites)
                Collabs -> Collabs.backstack.justAdd(Collabs)
                Creators -> Creators.backstack.justAdd(Creators)
                Discover -> Discover.backstack.justAdd(Discover)
                ActivityCenter -> ActivityCenter.backstack.justAdd(ActivityCenter)
                ConsumerProfile -> ConsumerProfile.backstack.justAdd(ConsumerProfile)
                Search -> Search.backstack.justAdd(Search)
                Menu -> Menu.backstack.justAdd(Menu)
            }
        }

        /**
         * Replaces any existing state with a new view model bound to owner; Creators and
         * ActivityCenter view models are built without the owner.
         */
        fun createTabScreenState(tabScreen: TabScreen, owner: LifecycleOwner) {
            when (tabScreen) {
                Feed -> { Feed.state.value = FollowingScreenVM(owner) }
                Watch -> { Watch.state.value = WatchTabRootVM(owner) }
                Favorites -> { Favorites.state.value = FavoritesContainerVM(owner) }
                Collabs -> { }
                Creators -> { Creators.state.value = CreatorsScreenVM() }
                // A new random refreshKey1 on each creation together with isRefresh set to true
                // marks the new Discover model for refresh.
                Discover -> { Discover.state.value = DiscoverDataVM(owner).also { vm ->
                    vm.isRefresh.value = true
                    vm.refreshKey1.value = UUID.randomUUID().toString()
                } }
                ActivityCenter -> { ActivityCenter.state.value = ActivityDataVM() }
                ConsumerProfile -> { ConsumerProfile.state.value = ConsumerProfileTabVM(owner) }
                // Search and Menu, like Collabs, keep whatever state value they already had.
                Search,
                Menu -> { }
            }
        }

        /**
         * Called on every tab switch, so a product card opened on one tab does not stay visible on
         * the next.
         */
        private fun hideProductCard() {
            val pcVm = ScreenNavigation.productCardXState.value
            pcVm.hideProductCard()
        }

        /**
         * The second parameter is the tab being left; it shadows the companion's appTabSelected,
         * which already holds the new tab by the time this runs.
         */
        private fun trackNavigation(
            currentTab: TabScreen,
            appTabSelected: TabScreen,
        ) {
            val appBase = RsApplication.appBase
            // Nothing is tracked when the home activity is unavailable or when it asks to skip tab
            // event logging.
            appBase.homeActivityLet { home ->
                if (!home.skipTabProcessingEventLogging) {
                    Eventing.trackNavigation(
                        currentTab.trackingInfo.trackNavigationName,
                        "tabbar-select",
                        true,
                        currentTab.trackingInfo.extraEventInfo
                    )

                    // The mirror event is sent only for tabs whose tracking info has a mirror
                    // name.
                    currentTab.trackingInfo.mirrorTrackNavigationName?.let {
                        Eventing.trackNavigationMirror(it, "tabbar-select", true, currentTab.trackingInfo.extraEventInfo)
                    }

                    // Logs the move from the previous tab to the current one; on a forced reselect
                    // both names are the same.
                    Eventing.logNavigationTabClicked(
                        appTabSelected.trackingInfo.trackNavigationName,
                        currentTab.trackingInfo.trackNavigationName
                    )

                    ViewTracking.setCurrentTab(currentTab.trackingInfo.viewTrackingName)
                    EventTrackingManager.logNavigationEvent(currentTab.trackingInfo.logNavigationEventName)
                }
            }
        }
    }

    /**
     * atIndex is mutable because clearTabBackstack rewinds it to 0; currentTab is fixed for the
     * life of the entry.
     */
    class TabSelected(var atIndex: Int, val currentTab: TabScreen) {
        override fun toString(): String {
            return "atIndex=$atIndex, currentTab=${currentTab.name}"
        }
    }

// =================================================================================================================

    override fun toString(): String {
        // Shows the class name, the tab name and the first eight characters of internalId.
        return "   TabScreen: tab=${this::class.simpleName}, name=${name}-${internalId.take(8)}" }

// =================================================================================================================

    object Feed : TabScreen(
        name = "Feed",
        title = Constants.homeTab.first,
        iconSelected = Constants.homeTab.second,
        iconUnselected =  Constants.homeTab.third,
        content = { FeedComposeAndroidEntry(it) },
        onTabSelected = { OnTabSelectedFeed.onTabSelected() },
        trackingInfo = OnTabSelectedFeed.trackingInfo
    )

    /**
     * Content ignores the key; onEnterWatchTab runs before the shared tab hook, while the matching
     * leave hook is called from selectTab.
     */
    object Watch : TabScreen(
        name = "Watch",
        title = Constants.watchTab.first,
        iconSelected = Constants.watchTab.second,
        iconUnselected = Constants.watchTab.third,
        content = { WatchComposeAndroidEntry() },
        onTabSelected = {
            OnTabSelectedWatch.onEnterWatchTab()
            OnTabSelectedWatch.onTabSelected()
        },
        trackingInfo = OnTabSelectedWatch.trackingInfo
    ) {
        // Sets inherited containerColor and hideSystemUI values once, when the Watch object is
        // first initialized.
        init {
            containerColor.value = TextColors.stronger
            hideSystemUI.value = false
        }
    }

    /**
     * Shown in the tab bar only for publishers who also checked the creator option; it never
     * receives view-model state.
     */
    object Collabs : TabScreen(
        name = "Collabs",
        title = Constants.collabsTab.first,
        iconSelected = Constants.collabsTab.second,
        iconUnselected = Constants.collabsTab.third,
        content = { CollabsComposeAndroidEntry() },
        onTabSelected = {
            OnTabSelectedCollabs.onTabSelected()
        },
        trackingInfo = OnTabSelectedCollabs.trackingInfo,
    )

    /**
     * Not part of any tab list in the companion, though it can still be selected or initialized
     * directly.
     */
    object Creators : TabScreen(
        name = "Creators",
        title = Constants.creatorTab.first,
        iconSelected = Constants.creatorTab.second,
        iconUnselected = Constants.creatorTab.third,
        content = { CreatorsComposeAndroidEntry() },
        onTabSelected = { OnTabSelectedCreators.onTabSelected() },
        trackingInfo = OnTabSelectedCreators.trackingInfo,
    )

    /**
     * Passed to DiscoverSearchMergeNavigation as the tab affected by the merge flag.
     */
    object Discover : TabScreen(
        name = "Discover",
        title = Constants.discoverTab.first,
        iconSelected = Constants.discoverTab.second,
        iconUnselected = Constants.discoverTab.third,
        content = { DiscoverComposeAndroidEntry() },
        onTabSelected = { OnTabSelectedV2Discover.onTabSelected() },
        trackingInfo = OnTabSelectedV2Discover.trackingInfo
    )

    /**
     * Added through allTabs rather than the visible tab bar; onEnterActivityCenter runs before the
     * shared hook.
     */
    object ActivityCenter : TabScreen(
        name = "ActivityCenter",
        title = Constants.activityCenterTab.first,
        iconSelected = Constants.activityCenterTab.second,
        iconUnselected = Constants.activityCenterTab.third,
        content = { ActivityCenterComposeAndroidEntry() },
        onTabSelected = {
            OnTabSelectedActivityCenter.onEnterActivityCenter()
            OnTabSelectedActivityCenter.onTabSelected()
        },
        trackingInfo = OnTabSelectedActivityCenter.trackingInfo
    )

    /**
     * Its view model is built with the LifecycleOwner passed to createTabScreenState.
     */
    object ConsumerProfile : TabScreen(
        name = "ConsumerProfile",
        title = Constants.consumerProfileTab.first,
        iconSelected = Constants.consumerProfileTab.second,
        iconUnselected = Constants.consumerProfileTab.third,
        content = { ConsumerProfileComposeAndroidEntry() },
        onTabSelected = { OnTabSelectedConsumerProfile.onTabSelected() },
        trackingInfo = OnTabSelectedConsumerProfile.trackingInfo,
    )

    /**
     * Content receives the key; clearing this tab also bumps the global search reset tick.
     */
    object Search : TabScreen(
        name = "Search",
        title = Constants.searchTab.first,
        iconSelected = Constants.searchTab.second,
        iconUnselected = Constants.searchTab.third,
        content = { SearchGraphAndroidEntry(it) },
        onTabSelected = { OnTabSelectedSearch.onTabSelected() },
        trackingInfo = OnTabSelectedSearch.trackingInfo,
    )

    /**
     * Not part of any tab list in the companion; content receives the key.
     */
    object Favorites : TabScreen(
        name = "Favorites",
        title = Constants.favoriteTab.first,
        iconSelected = Constants.favoriteTab.second,
        iconUnselected = Constants.favoriteTab.third,
        content = { FavoritesComposeAndroidEntry(it) },
        onTabSelected = { OnTabSelectedFavorites.onTabSelected() },
        trackingInfo = OnTabSelectedFavorites.trackingInfo,
    ) {
        // Created once with the object and kept for as long as the object lives, independent of
        // the tab's state.
        val pulseHeartState = PulseHeartVM()
    }

    /**
     * Its backstack is cleared by cleanUpAfterSelectingTab on every tab switch.
     */
    object Menu : TabScreen(
        name = "Menu",
        title = Constants.menuTab.first,
        iconSelected = Constants.menuTab.second,
        iconUnselected = Constants.menuTab.third,
        content = { MenuComposeAndroidEntry() },
        onTabSelected = { OnTabSelectedMenu.onTabSelected() },
        trackingInfo = OnTabSelectedMenu.trackingInfo,
    ) {
        // Returns null when no key in the Menu backstack resolves to a MenuHostFragment.
        fun getMenuHostFragment(): MenuHostFragment? {
            // Searches from the top of the backstack down, so the newest matching key wins.
            return  backstack.asList.reversed().firstOrNull { LtkNavKey.getFragmentOrNull(it) is MenuHostFragment }
                ?.let {
                    // The fragment is looked up a second time and type-checked so the result can
                    // be returned as MenuHostFragment.
                    val menuHostFragment =  LtkNavKey.getFragmentOrNull(it)
                    if (menuHostFragment is MenuHostFragment)
                        menuHostFragment
                    else null
            }
        }
    }
}
