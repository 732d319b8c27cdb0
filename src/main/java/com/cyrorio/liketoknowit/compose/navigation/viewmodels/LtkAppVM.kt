/*
 * Holds the home activity's app-frame state. The companion keeps the app mode and the
 * center-loader flag in Compose snapshot state, so composables that read them recompose on change,
 * and it offers the shared LtkScaffold layout. Each instance gets a BackstackManager from Koin.
 * Its init block sends every back-stack change to whichever AppMode is current at that moment. The
 * back-stack helpers clear every tab's stack before rebuilding the tabs, then publish the new top
 * of stack.
 */
package com.cyrorio.liketoknowit.compose.navigation.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.appmodes.AppMode
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ILtkAppFrame
import com.cyrorio.liketoknowit.compose.navigation.listeners.OnBackstackChange
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.utilities.HideSystemUI
import org.koin.java.KoinJavaComponent

class LtkAppVM(val owner: LifecycleOwner): ILtkAppFrame {

    //region App Modes
    companion object {
        //Current app mode
        var appMode: AppMode
            set(value) {
                // Writing through the snapshot state rather than a plain field is what makes
                // composables that read appMode recompose.
                appModeState.value = value
            }
            get() = appModeState.value!!

        var showCenterAppLoader: Boolean
            set(value) {
                showCenterAppLoaderState.value = value
            }
            get() = showCenterAppLoaderState.value!!

        /**
         * This is null while RsApplication has no home activity; initializeAllBackstacks skips tab
         * setup in that case.
         */
        val ltkAppState: LtkAppVM?  get() { return RsApplication.appBase.homeActivity?.ltkAppState }

        /**
         * Hides the home activity's system UI when hide is true and shows it otherwise, using that
         * activity's window.
         */
        fun showHideSystemUI(hide: Boolean) {
            RsApplication.appBase.homeActivityLet {
                HideSystemUI.hideSystemUI(
                    window = it.window,
                    hide
                )
            }
        }

        //Private collectables
        private val appModeState = mutableStateOf(AppMode.FULL_APP)
        /**
         * The defaults start the app in FULL_APP mode with the center loader hidden.
         */
        private val showCenterAppLoaderState = mutableStateOf(false)

        /**
         * Stacks an optional top bar, the content and a bottom bar in a Column painted with
         * containerColor.
         */
        @Composable
        fun LtkScaffold(
            modifier: Modifier = Modifier,
            topBar: @Composable (() -> Unit)? = null,     //Optional
            bottomBar: @Composable () -> Unit = {},         //Optional
            containerColor: Color = RunwayColors.baseWhite,
            content: @Composable () -> Unit
        ) {
            Column(
                modifier = modifier
                    .background(containerColor),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // With no topBar, no box is emitted at all, so no space is reserved for it.
                topBar?.let {
                    Box(modifier = Modifier.wrapContentHeight()) {
                        it()
                    }
                }
                // weight(1f) gives the content all the height left after both bars are measured at
                // their wrapped size.
                Box(modifier = Modifier.weight(1f)) {
                    content()
                }
                // This box is always emitted; with the default empty bottomBar it holds nothing.
                Box(modifier = Modifier.wrapContentHeight()) {
                    bottomBar()
                }
            }
        }
    }
    //endregion App Modes

    //region BackstackManager
    val backstackManager: BackstackManager by KoinJavaComponent.inject(BackstackManager::class.java)
    //endregion BackstackManager

    //BackStack Change Listener
    val onBackstackChange = OnBackstackChange()

    //Whether the activity badge count is shown
    private val showActivityBadgeCountState = mutableStateOf(false)
    /**
     * Per-instance flag, also backed by snapshot state so the tab bar can react to it.
     */
    var showActivityBadgeCount: Boolean
        set(value) {
            showActivityBadgeCountState.value = value
        }
        get() = showActivityBadgeCountState.value!!

    /**
     * Starts hidden; it fills its parent with 12dp bottom padding and draws a 48dp loader.
     */
    val loader = LoaderVM(
        modifier = Modifier.fillMaxSize().padding(bottom = 12.dp),
        loaderSize = 48.dp,
        isLoaderVisible = mutableStateOf(false)
    )

    /**
     * The first read of backstackManager resolves the Koin dependency. appMode is read on each
     * change, so after a mode switch, later changes go to the new mode along with this instance's
     * owner.
     */
    init {
        backstackManager.listen.register(this) { navBackstackManagerId ->
            appMode.onBackstackChanged(navBackstackManagerId, owner)
        }
    }

    /**
     * Clearing first means every tab starts from an empty stack. Each tab uses the owner of the
     * home activity's ltkAppState, not this instance's owner.
     */
    fun initializeAllBackstacks() {
        clearAllBackstacks()
        TabScreen.allTabs.forEach { screen ->
            ltkAppState?.let {
                TabScreen.initializeTab(true, screen, it.owner)
            }
        }
        // Publishes the selected tab's new top of stack only after all tabs are built.
        OnBackstackChange.currentTos.value = TabScreen.tos
        backstackManager.log.logBackstacks("fullApp, after initializeAllBackstacks()")
    }

    /**
     * Resets each tab's own stack, then the stack of tabs, so no stale entries remain.
     */
    fun clearAllBackstacks() {
        TabScreen.allTabs.forEach {
            it.backstack.reset()
        }
        TabScreen.resetTabStack()
        backstackManager.log.logBackstacks("after clearAllBackstacks()")
    }

    //region Favorites
    /** Names of the nav keys of the favorite product screens. */
    object NavigationRoutes {
        const val FAVORITE_PRODUCT_LIST = "FavoriteProductList"
        const val FAVORITE_PRODUCT_DETAILS = "FavoriteProductDetails"
        const val FAVORITE_GROUPED_PRODUCT_DETAILS = "FavoriteGroupedProductDetails"
    }

    /** Name of the nav key on top of the selected tab's back stack ("" when it is empty); snapshot state, so composables follow it. */
    fun activeNavigationRoute(): String = TabScreen.tos?.name ?: ""

    /** Searching the saved products needs a logged-in user. */
    val isFavoriteProductSearchAvailable: State<Boolean>
        get() = mutableStateOf(User.currentUser?.isLoggedIn == true)

    /** The tab bar is showing the Favorites tab. */
    val showFavoritesBottomBarState: State<Boolean>
        get() = mutableStateOf(TabScreen.appTabSelected == TabScreen.Favorites)

    /** The full app's tab bar of a logged-in user is showing. */
    val showLoggedInBottomBar: State<Boolean>
        get() = mutableStateOf(appMode == AppMode.FULL_APP && User.currentUser?.isLoggedIn == true)
    //endregion Favorites
}
