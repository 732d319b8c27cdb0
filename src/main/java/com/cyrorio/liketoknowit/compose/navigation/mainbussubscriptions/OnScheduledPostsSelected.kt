/*
 * When a scheduled-posts event arrives while a home activity exists, this inspects the fragment on
 * top of the back stack. Only if that fragment is a MenuHostFragment whose adapter is a
 * PublisherMainMenuAdapter does it switch to the Menu tab and call the adapter settings'
 * scheduledPostsItem with an empty callback.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ScheduledPostsSelectedEvent
import com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu.PublisherMainMenuAdapter

internal object OnScheduledPostsSelected {
  fun IHomeActivity.onScheduledPostsSelected(event: ScheduledPostsSelectedEvent){
    if (RsApplication.appBase.homeActivity != null) {
      // Despite its name, this variable holds the adapter. If either cast fails it is null, and
      // the event is dropped.
      val fragment = (Backstack.getFragmentAtTos() as? MenuHostFragment)?.adapter as? PublisherMainMenuAdapter
      if (fragment != null) {
        TabScreen.selectTab(TabScreen.Menu)
        fragment.settings.scheduledPostsItem { }
      }
    }
  }
}
