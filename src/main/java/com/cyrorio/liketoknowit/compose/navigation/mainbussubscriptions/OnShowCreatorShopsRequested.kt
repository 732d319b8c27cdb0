/*
 * Reacts to a show-creator-shops event by switching to the Creators tab. It does not read the
 * event's contents and does not check for a home activity.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.creatorshops.events.ShowCreatorShopsEvent

internal object OnShowCreatorShopsRequested {
  fun IHomeActivity.onShowCreatorShopsRequested(event: ShowCreatorShopsEvent){
    TabScreen.selectTab(TabScreen.Creators)
  }
}
