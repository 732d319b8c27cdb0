package com.cyrorio.liketoknowit.compose.navigation.backstacks.manager

import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getScreenOrNull
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getVideoContentOrNull
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent

class TrimBackstacks {

    companion object {
        /**
         * This is the maximum number of allowed backstack entries across all tabs.
         * When this maximum is reached the oldest entries are trimmed.
         */
        private const val MAX_BACKSTACK_ENTRIES: Int = 50

        // Maximum number of backstack entries holding video content before the oldest one is trimmed.
        private const val MAX_BACKSTACK_VIDEO_ENTRIES: Int = 10
    }

    /**
     * The video limit is checked first, so while 10 or more video entries exist, the 50-entry
     * limit is not applied on that call.
     */
    fun trim() {
        val navKeyBackstack: List<LtkNavKey> = TabScreen.navTabsInOrder
            .flatMap { it.backstack.asList }

        val videoContentBackstack: List<VideoContent> = navKeyBackstack
            .mapNotNull { navKey ->
                LtkNavKey.getVideoContentOrNull(LtkNavKey.getScreenOrNull(navKey))
            }
        if (videoContentBackstack.size >= MAX_BACKSTACK_VIDEO_ENTRIES) {

            val appBackstack = fullChronologicalBackstack()
            // The oldest video entry in chronological order is the one trimmed; tab markers are
            // skipped by the safe cast.
            val firstAppBackstackIndexWithVideo = appBackstack.indexOfFirst {
                LtkNavKey.getVideoContentOrNull(LtkNavKey.getScreenOrNull(it as? LtkNavKey)) != null
            }

            if (firstAppBackstackIndexWithVideo >= 0) {
                appBackstack.getOrNull(firstAppBackstackIndexWithVideo)?.let {
                    removeTrimmedNavKey(appBackstack, navKey = it as LtkNavKey)
                }
            }
        } else if (navKeyBackstack.size >= MAX_BACKSTACK_ENTRIES) {

            val appBackstack = fullChronologicalBackstack()

            // NOTE: Trim the second chronological entry if it is a nav key, otherwise
            // remove the first tab stack.
            when (val navKey: Any? = appBackstack.getOrNull(1)) {
                is LtkNavKey -> removeTrimmedNavKey(appBackstack, navKey)
                else ->
                    TabScreen.removeFirstTabStack()
            }
        }
    }

    /**
     * Builds the order as each tab's entries pushed after its atIndex, followed by that tab's
     * TabSelected marker. A tab with nothing past atIndex adds neither.
     */
    private fun fullChronologicalBackstack(): MutableList<Any> {
        return TabScreen.tabStack
            .fold(mutableListOf()) { acc, selectedTab ->
                val selectedTabBackstackList = selectedTab.currentTab.backstack.asList
                if (selectedTabBackstackList.lastIndex > selectedTab.atIndex) {
                    val lastItemsAfterIndex = selectedTabBackstackList
                        .subList(selectedTab.atIndex + 1, selectedTabBackstackList.size)
                    acc.addAll(lastItemsAfterIndex)
                    acc.add(selectedTab)
                }
                return@fold acc
            }
    }

    private fun removeTrimmedNavKey(appBackstack: MutableList<Any>, navKey: LtkNavKey) {
        // The tab index must be adjusted before removal, while the key can still be found in
        // appBackstack.
        decrementPreviousTabsAtIndex(appBackstack, navKey)
        navKey.removeNavKey()
    }

    /**
     *
     * This method assumes the full complete chronological backstack is passed via the
     * [appBackstack] argument.
     *
     * Given the scenario where a user has tabbed from
     *     tabA(at index 3)
     * to
     *     tabB(at index 5)
     * and if `tabB[0]` will be trimmed or has already been removed then
     * `decrementPreviousTabsAtIndex(navKey = tabB[0] as NavKey)` will be called.
     * Doing so will decrement the `tabA(at index 3)` `atIndex` argument back to index `2` when the
     * trimmed key sits at or before index 3 of tabA's own backstack; a key of another tab leaves it.
     *
     *
     * This ensures that the currently position of the users navigation stack, within the overall
     * structure `TabScreen.tabStack`, will not be thrown off causing the currently visible screen
     * to change.
     */
    private fun decrementPreviousTabsAtIndex(
        appBackstack: MutableList<Any>,
        navKey: LtkNavKey
    ) {
        val removedIndex = appBackstack
            .indexOfFirst { (it as? LtkNavKey)?.internalId == navKey.internalId }
        // A key not in the chronological list changes no tab index.
        if (removedIndex < 0) return
        // Finds the nearest TabSelected marker before the removed entry; indexOfFirst gives -1
        // when there is none, and getOrNull then yields null.
        val lastTabSelectedPreviousIndex = appBackstack
            .subList(0, removedIndex)
            // Reversed so we can refer to tabs closest to `navKey`
            .reversed()
            // Data References similar to: `tabHostA[0] -> tabHostB[0] -> tabHostC [trim=removedNavKey]`
            .indexOfFirst { it is TabScreen.TabSelected }
            // Look up the last Tab visited leading up to the trimmed `navKey`.
            // The last tab's atIndex argument will need to be decremented as navKey.TabHost[i] will be removed
            .let {
                appBackstack
                    .subList(0, removedIndex)
                    // Same reversed order as above, so the found index matches
                    .reversed()
                    // This yields tab in `tabA[0] -> tabB[0]` example above!
                    .getOrNull(it) as? TabScreen.TabSelected
            }
        lastTabSelectedPreviousIndex?.let { lastTabSelected ->
            if (lastTabSelected.atIndex > 0) {
                // Only shifts when the key is in that tab's own backstack at or before atIndex,
                // e.g. position 2 with atIndex 3 turns atIndex into 2; a key of another tab leaves it.
                val removedTabIndex = lastTabSelected.currentTab.backstack.asList
                    .indexOfFirst { it.internalId == navKey.internalId }
                if (removedTabIndex in 0..lastTabSelected.atIndex) {
                    lastTabSelected.atIndex = lastTabSelected.atIndex - 1
                }
            }
        }
    }
}
