/*
 * Runs the Menu tab's navigation. showMenu clears the Menu backstack and pushes a new
 * MenuHostFragment. It registers setMenuAdapter to give the root (non sub-menu) host an adapter
 * chosen from the current user, and registers menuOnBack to handle back presses. On a sub-menu,
 * back rebuilds the root menu. On the root, back first offers the press to the app mode, then
 * clears the tab and moves to the next tab. Each time the tab is selected, the root host's adapter
 * is told the menu changed.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.fragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.fragmentManager
import com.cyrorio.liketoknowit.app.KotlinExtensions.tryCatch
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GenericFragmentNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.Nav3FragmentHostVM
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.menutab.mainmenu.MainMenuAdapter
import com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu.PublisherMainMenuAdapter
import org.koin.java.KoinJavaComponent.inject

object OnTabSelectedMenu : OnTabSelected {

    override var onTabSelectedHasRun: Boolean = false

    /**
     * Resolved lazily through Koin on first access; in this object it is read only for the
     * backstack log in clearMenuTab.
     */
    val backstackManager: BackstackManager by inject(BackstackManager::class.java)

    override var onFirstTimeTabSelected: () -> Unit = {
        val appBase = RsApplication.appBase
        val homeActivity = appBase.homeActivity

        processMenuFragment()
    }

    /**
     * Both names are computed once, when the object is first initialized, from the user signed in
     * then. A user passing isPublisherById gets the influencer names; anyone else, including no
     * user, gets the consumer names.
     */
    val trackNavigationName = if (User.getCurrentUser()?.isPublisherById() == true) "/page/influencer-account" else "/page/consumer-account"
    val viewTrackingName = if (User.getCurrentUser()?.isPublisherById() == true) "influencer-account" else "consumer-account"

    override var trackingInfo = TrackingInfo(
        trackNavigationName,
        viewTrackingName,
        viewTrackingName,
        "menu"
    )

    override fun onTabSelected() {
        super.onTabSelected()
    }

    // Refreshes the adapter of the root (non sub-menu) menu host on the Menu tab's backstack.
    override fun onEveryTimeTabSelected() {
        // Finds the first key whose Nav3FragmentHostVM still returns a MenuHostFragment with
        // isSubMenu false. If there is no such key, or the host returns no fragment, the chain
        // ends in null and nothing is refreshed.
        val menuKeys = TabScreen.Menu.backstack.asList
        menuKeys.find {
            val composableFragment = (it as? GenericFragmentNavKey<*>)?.navState?.value as? Nav3FragmentHostVM
            when (val fragment = composableFragment?.fragment?.get()) {
                is MenuHostFragment -> fragment.isSubMenu == false
                else -> false
            }
        }?.let {
            // find returns the key rather than the fragment, so the host view model and fragment
            // are extracted again here.
            val menuHost = (it as? GenericFragmentNavKey<*>)?.navState?.value as? Nav3FragmentHostVM
            when (val fragment = menuHost?.fragment?.get()) {
                is MenuHostFragment -> fragment
                else -> null
            }
        }?.menuAdapter?.notifyMenuChanged()
    }

    /**
     * clearBackstack = true means every call drops the Menu tab's existing history before showing
     * the new root menu host; the returned key identifies that new entry.
     */
    fun showMenu(): LtkNavKey =
        KotlinExtensions.showComposableFragment(
            clazz = MenuHostFragment::class.java,
            tabScreen = TabScreen.Menu,
            clearBackstack = true,
            onFragmentCreated = { fragment: Fragment, _: LtkNavKey -> OnTabSelectedMenu.setMenuAdapter(fragment as MenuHostFragment) },
            onBack = { OnTabSelectedMenu.menuOnBack() }
        )

    fun menuOnBack(): Boolean {
        // Back is claimed (true) only when the top-of-stack fragment is a MenuHostFragment;
        // otherwise false is returned so the caller handles it.
        TabScreen.tos?.fragment()?.takeIf { it is MenuHostFragment }?.let {
            val isSubMenu = (it as MenuHostFragment).isSubMenu
            // From a sub-menu at any depth, back clears the whole tab and shows a fresh root menu
            // rather than stepping back one level.
            if (isSubMenu) {
                OnTabSelectedMenu.clearMenuTab()
                OnTabSelectedMenu.showMenu()
            } else {
                // The app mode gets the first chance at back on the root menu; the tab is cleared
                // and the next tab selected only when it reports it did not handle it.
                val hasBackedAppMode = LtkAppVM.appMode.onBack()
                if (!hasBackedAppMode) {
                    OnTabSelectedMenu.clearMenuTab()
                    TabScreen.selectNextTab()
                }
            }
            return true
        }
        return false
    }

    fun clearMenuTab() {
        // Walks keys newest first and pops the key's fragment manager once for each
        // MenuHostFragment key, each pop wrapped in tryCatch. This runs before clearTabBackstack
        // because the fragment manager is reached through the keys themselves.
        TabScreen.Menu.backstack.asList.reversed().filter { (it as? GenericFragmentNavKey<*>)?.fragment() is MenuHostFragment }
            .forEach { tryCatch({}, { it.fragmentManager()?.popBackStackImmediate() }) }
        TabScreen.clearTabBackstack(TabScreen.Menu)
        backstackManager.log.logBackstacks("OnTabSelectedMenu.onBack()")
    }

    fun setMenuAdapter(menuHostFragment: MenuHostFragment) {
        // Sub-menu hosts are left with whatever adapter they already have; only the root host is
        // assigned one here.
        if (menuHostFragment.isSubMenu) return
        val appBase = RsApplication.appBase
        val homeActivity = appBase.homeActivity
        // With no home activity, no adapter is set.
        if (homeActivity != null) {
            val user = homeActivity.currentUser
            // Only verified publishers get the publisher adapter; a null user or an unverified
            // user gets MainMenuAdapter.
            if (user != null && user.isVerifiedPublisher()) {
                val menuAdapter: AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> =
                    PublisherMainMenuAdapter(homeActivity, menuHostFragment)
                menuHostFragment.adapter = menuAdapter
            } else {
                val menuAdapter: AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> =
                    MainMenuAdapter(homeActivity, menuHostFragment)
                menuHostFragment.adapter = menuAdapter
            }
        }
    }

    private fun processMenuFragment() {

    }
}
