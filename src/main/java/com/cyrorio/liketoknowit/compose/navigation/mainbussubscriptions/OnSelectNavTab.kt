/*
 * Selects the nav tab at the event's index in TabScreen.navTabsInOrder, but only while a home
 * activity exists.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.SelectNavTabEvent
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

internal object OnSelectNavTab {
  fun IHomeActivity.onSelectNavTab(event: SelectNavTabEvent){
    if (RsApplication.appBase.homeActivity != null) {
      // With getOrNull, an out-of-range index such as -1 or the list size does nothing instead of
      // throwing.
      TabScreen.navTabsInOrder.getOrNull(event.tabIndex)?.let { TabScreen.selectTab(it) }
    }
  }
}
