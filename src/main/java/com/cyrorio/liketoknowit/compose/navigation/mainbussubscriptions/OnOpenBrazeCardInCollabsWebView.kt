/*
 * Routes a Braze card URL either into the Collabs tab or through the standard URL handling.
 * Publishers get the Collabs tab's view model, which is created and stored on the tab if the tab
 * has no state yet. That view model handles the URL, and then the tab is selected. Everyone else,
 * and publishers whose Collabs tab holds some other screen, fall back to OnUrl.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.braze.OpenBrazeCardInCollabsWebViewEvent
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiOpenHandler
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.promotion.UrlRouter

@Suppress("unused")
object OnOpenBrazeCardInCollabsWebView {

    fun IHomeActivity.onOpenBrazeCardInCollabsWebView(event: OpenBrazeCardInCollabsWebViewEvent) {
        val homeActivity = RsApplication.appBase.homeActivity ?: return

        if (User.getCurrentUser()?.isPublisherById == true) {
            // Creating and storing the view model here means a later selection of the tab reuses
            // this same instance instead of building another.
            val tabInstance: ITabScreen = TabScreen.Collabs.state.value ?: CollabsScreenVM(homeActivity).also {
                TabScreen.Collabs.state.value = it
            }
            val vm = tabInstance as? CollabsScreenVM
            if (vm == null) {
                // Collabs tab holds another screen, use standard onUrl behavior
                with(OnUrl) { homeActivity.onUrl(UrlRouter(event.url)) }
                return
            }

            vm.let{
                CollabsBukimiOpenHandler.handleOpen(
                    bukimiOpenUrl = event.url,
                    context = homeActivity,
                    state = it, // from CollabsScreenVM
                    pathForHttps = { path -> path },
                    logPrefix = "BrazeActivityCard",
                    )
            }
            // Only the Collabs path switches tabs; both fallback branches leave the current tab as
            // it is.
            TabScreen.selectTab(TabScreen.Collabs)
        } else {
            // Not a publisher, use standard onUrl behavior
            with(OnUrl) { homeActivity.onUrl(UrlRouter(event.url)) }
        }
    }
}
