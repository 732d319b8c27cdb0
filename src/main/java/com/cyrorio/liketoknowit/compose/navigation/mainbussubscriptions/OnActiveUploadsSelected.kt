/*
 * Handles a request to show active uploads by building a menu refresh event that carries a
 * callback and handing it straight to the RefreshMenu handler. The callback picks the tab:
 * verified publishers get the Menu tab with the posts-in-process screen, everyone else the default
 * tab.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessFragment
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.events.PostsInProcessSelectedEvent

object OnActiveUploadsSelected {
    fun IHomeActivity.onActiveUploadsSelected(event: PostsInProcessSelectedEvent) {
        // The user check runs inside the callback, so it reads the current user when the refresh
        // invokes it, not when this event arrives.
        val refreshEvent = RefreshMenuEvent(true) {
            val user = User.getCurrentUser()
            if (user != null && user.isVerifiedPublisher) {
                // show active uploads
                TabScreen.selectTab(TabScreen.Menu)
                KotlinExtensions.showComposableFragment(PostsInProcessFragment::class.java, tabScreen = TabScreen.Menu)
            } else {
                // go to default tab
                TabScreen.selectTab(TabScreen.defaultTab)
            }
        }

        // Calls the handler directly rather than posting the refresh event on the bus.
        with(RefreshMenu) { refreshMenu(refreshEvent) }
    }
}
