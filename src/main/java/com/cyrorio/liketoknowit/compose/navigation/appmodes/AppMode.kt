package com.cyrorio.liketoknowit.compose.navigation.appmodes

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getTabScreenOrNull
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen.Companion.allTabs
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen.Companion.appTabSelected
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen.Companion.clearTabBackstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen.Companion.defaultTab
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen.Companion.selectTab
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

//Each enum object manages behaviors specific to that app mode
enum class AppMode {
    //Focused app is the full app w/ a select backstack
    FOCUSED {
        override fun setMode() {
            val backstackManager: BackstackManager by inject(BackstackManager::class.java)

            //If the full app was in the initial state,
            //the app was already restored, so it's safe to reset data beyond this point
            if (FULL_APP.isInInitialState())
                LtkAppVM.ltkAppState?.clearAllBackstacks()

            // Resetting here means the next backstack change repopulates the focused app's
            // backstack and drops any pending transition.
            resetFocusedBackstackState()
            // The mode is set after the reset and clearing, so the work above still runs under the
            // previous mode.
            LtkAppVM.appMode = this
            backstackManager.log.logBackstacks("focusedApp, setMode()")
        }

        //While in the focused app, the first user interaction transitions to the full app
        override fun onBackstackChanged(newNavKey: LtkNavKey?, owner: LifecycleOwner) {
            owner.lifecycleScope.launch {
                //The transition flag is only valid for 1 onBackstackChange()
                if (isInAppModeTransition) {
                    isInAppModeTransition = false
                    transitionToFullApp(newNavKey)
                } else {
                //If not transitioning, populate the focused app's backstack when needed
                    processFocusedApp(newNavKey)
                }

                //Call listener after performing focused app-specific logic
                LtkAppVM.ltkAppState?.onBackstackChange?.onChange(newNavKey)
            }
        }

        //Transitions the app from Focused to Full app navigation
        private fun transitionToFullApp(navKey: LtkNavKey?) {
            //Switch to full app mode if not already there
            if (LtkAppVM.appMode != FULL_APP) FULL_APP.setMode()

            //Tab root navKey: Set the selected tab and stay
            val tabScreen = navKey?.let { getTabScreenOrNull(it) }
            if (tabScreen != null)
                selectTab(tabScreen)
            else
            //Deepstack navKey:
            when {
                //Select the deepstack's tab and pass on the original navKey to be displayed
                navKey != null -> {
                    // This switches tabs only when needed, so the current tab isn't selected
                    // again.
                    if (navKey.tabScreen != appTabSelected)
                        selectTab(navKey.tabScreen)

                    // The key is added only when it isn't already on top, so the same screen is
                    // never stacked twice.
                    if (appTabSelected.backstack.tos != navKey)
                        appTabSelected.backstack.add(navKey)
                }
            }
        }

        override fun isInInitialState(): Boolean =
            //Compares the count of empty tab backstacks against all tabs but one
            allTabs.count { tabScreen -> tabScreen.backstack.asList.isEmpty() } ==
                    allTabs.size - 1
    },
    FULL_APP {
        override fun setMode() {
            val backstackManager: BackstackManager by inject(BackstackManager::class.java)

            resetFocusedBackstackState()

            // Only the first switch into the full app saves and restores the backstacks, so
            // repeated calls while already in the full app only reset the focused-app flags.
            if (LtkAppVM.appMode != this) {
                LtkAppVM.appMode = this
                // The backstacks are cleared inside the save-and-restore block, after the mode is
                // already set to the full app.
                backstackManager.persist.saveAndRestore {
                    LtkAppVM.ltkAppState?.clearAllBackstacks()
                }

                backstackManager.log.logBackstacks("fullApp, setMode()")
            }
        }

        //While in the full app, only the listener is notified
        override fun onBackstackChanged(newNavKey: LtkNavKey?, owner: LifecycleOwner) {
            LtkAppVM.ltkAppState?.onBackstackChange?.onChange(newNavKey)
        }

        override fun isInInitialState(): Boolean {
            //Returns true if each backstack only holds its tab's root nav key
            return when {
                // With no tabs, the full app counts as initial.
                allTabs.isEmpty() -> true
                else -> {
                    // A tab breaks the initial state if it holds anything other than exactly one
                    // key, or if its top key isn't a tab root.
                    allTabs.any { tabScreen ->
                        tabScreen.backstack.asList.size != 1 ||
                                getTabScreenOrNull(tabScreen.backstack.tos) == null
                    }.not()
                }
            }
        }
    };

    /**
     * Each enum constant keeps its own copy of these flags, so resetting one constant doesn't
     * touch the other.
     */
    private var havePopulatedBackstackForFocusedApp = false
    var isInAppModeTransition = false

    protected fun resetFocusedBackstackState() {
        havePopulatedBackstackForFocusedApp = false
        isInAppModeTransition = false
    }

    abstract fun setMode()
    abstract fun onBackstackChanged(
        newNavKey: LtkNavKey?,
        owner: LifecycleOwner
    )
    abstract fun isInInitialState(): Boolean

    //User tapped inside focused app to enter the full app, so set a transition state
    fun onUserInteraction() {
        logNavigationTrace(
            "onUserInteraction mode=${LtkAppVM.appMode} selectedTab=${appTabSelected.name} " +
                    "transitionBefore=${isInAppModeTransition}"
        )

        // The transition is armed only in the focused app; in the full app this call just logs.
        if (LtkAppVM.appMode == FOCUSED) {
            isInAppModeTransition = true
        }

        logNavigationTrace("onUserInteraction transitionAfter=${isInAppModeTransition}")
    }

    //Called when a deep link can't be handled
    fun onFailedDeeplink() =
        //If a deep link is invalid while in the focused app, go to the full app
        if (LtkAppVM.appMode == FOCUSED) {
            FULL_APP.setMode()
            selectTab(defaultTab)
        }
        //Otherwise fall back to regular back handling
        else onBack()

    fun onBack(): Boolean {
        val focusedApp = LtkAppVM.appMode == FOCUSED

        logNavigationTrace(
            "onBack start focused=$focusedApp mode=${LtkAppVM.appMode} " +
                    "selectedTab=${appTabSelected.name} defaultTab=${defaultTab.name}"
        )

        if (LtkAppVM.appMode == FOCUSED) {
            //Clear nav stack and go home
            val lastSelectedTab = appTabSelected
            // The selected tab is captured before switching modes, so the tab the user was viewing
            // in the focused app is the one that gets cleared.
            FULL_APP.setMode()
            clearTabBackstack(lastSelectedTab)
            // The default tab is selected and cached after the clear, so back from the focused app
            // always lands on the default tab's root.
            selectTab(defaultTab)
        } else {
            selectTab(appTabSelected)
        }

        logNavigationTrace(
            "onBack end focused=$focusedApp modeNow=${LtkAppVM.appMode} " +
                    "selectedTabNow=${appTabSelected.name}"
        )

        // This returns true only when back was consumed by leaving the focused app; it reflects
        // the mode from before the call.
        return focusedApp
    }

    fun processFocusedApp(newNavKey: LtkNavKey?) {
        // Population runs at most until a tab root has been seen, because the flag is only set in
        // that case.
        if (LtkAppVM.appMode == FOCUSED && !havePopulatedBackstackForFocusedApp) {
            populateBackstackForFocusedApp(newNavKey)
        }
    }

    private fun populateBackstackForFocusedApp(navKey: LtkNavKey?) {
        // This repeats the mode check because the function can be reached from either enum
        // constant.
        if (LtkAppVM.appMode != FOCUSED) return

        logNavigationTrace(
            "populateBackstackForFocusedApp navKey=${navKey?.name} " +
                    "navTab=${navKey?.tabScreen?.name} selectedTab=${appTabSelected.name}"
        )

        //The nav key is a tab root, so the backstack counts as populated
        if (getTabScreenOrNull(navKey) != null) {
            havePopulatedBackstackForFocusedApp = true
        }
        //Select the nav key's tab (or the default tab) only when it's not the active tab
        else if (appTabSelected != navKey?.tabScreen)
            // A null key falls back to the default tab.
            appTabSelected = navKey?.tabScreen ?: defaultTab

        backstackManager.log.logBackstacks("focusedApp, populateBackstackForFocusedApp()")
    }

    private fun logNavigationTrace(message: String) {
        Timber.tag("ANDROID-1666").i(message)
    }

    private val backstackManager: BackstackManager by inject(BackstackManager::class.java)
}
