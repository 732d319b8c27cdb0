/*
 * Snapshots every tab's backstack together with the tab-selection stack, lets a caller run an
 * action, then appends the saved entries back onto whatever the tabs hold afterwards. Merging
 * treats leading entries as per-tab key lists matched by position to TabScreen.allTabs, and the
 * last entry as the saved tab stack. That makes the allTabs order between save and merge
 * significant. fixRestored then reseeds the selected tab in initial state, keeps each tab at the
 * bottom of its stack and creates missing tab state.
 */
package com.cyrorio.liketoknowit.compose.navigation.backstacks

import com.cyrorio.liketoknowit.compose.navigation.appmodes.AppMode
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import org.koin.java.KoinJavaComponent

class PersistBackstacks {

    val manager: BackstackManager by KoinJavaComponent.inject(BackstackManager::class.java)

     /**
      * Saving happens before block and merging after, so saved entries land on top of what block
      * leaves in each backstack.
      */
     fun saveAndRestore(block: () -> Unit) {
        val backstacks: List<Any> = createSaved()
        block()
        mergeSavedWithCurrent(backstacks)
        fixRestored()
    }

    fun mergeSavedWithCurrent(savedBackstacks: List<Any>) {
        val allTabs = TabScreen.allTabs
        // One lastIndex per tab: 2 for a three-entry backstack, -1 for an empty one.
        val currentTabBedsLengths = allTabs.map { it.backstack.asList.lastIndex }
        val savedTabStacks = savedBackstacks.getOrNull(savedBackstacks.lastIndex) as? List<*>
        // Saved keys are appended after the current ones, so each saved TabSelected.atIndex shifts
        // by the lastIndex of the tab at the same position. A saved atIndex of 1 with a current
        // lastIndex of 2 becomes 3.
        savedTabStacks?.filterIsInstance<TabScreen.TabSelected>()?.forEachIndexed { i, tabPair -> tabPair.run { atIndex += currentTabBedsLengths.getOrNull(i) ?: 0 } }
        savedTabStacks?.filterIsInstance<TabScreen.TabSelected>()?.apply { TabScreen.addToTabStack(this) }
        // Reappends the saved keys in their original order through justAdd, with no trimming or
        // notifications.
        TabScreen.allTabs.forEachIndexed { i, tab -> (savedBackstacks.getOrNull(i) as? List<*>)?.filterIsInstance<LtkNavKey>()?.forEach { tab.backstack.justAdd(it) } }
    }

    fun createSaved(): List<Any> = TabScreen.allTabs
        .map { tab -> tab.backstack.asList.toList() }
        .plus(TabScreen.tabStack)

    fun fixRestored() {
        val inInitialState = AppMode.FULL_APP.isInInitialState()
        TabScreen.allTabs.forEach { tab ->
            if (inInitialState && tab == TabScreen.appTabSelected) {
                // In initial state the selected tab also pushes itself onto its own backstack.
                tab.backstack.justAdd(tab)
            }
            tab.backstack.insertTabAtBosIfMissing(tab)
            // Tab state is created only when it is missing and an app state owner exists.
            if (tab.state.value == null) {
                LtkAppVM.ltkAppState?.owner?.let { lifecycleOwner -> TabScreen.createTabScreenState(tab, lifecycleOwner) }
            }
        }
        manager.log.logBackstacks("after fixRestoredBackstacks()")
    }
}
