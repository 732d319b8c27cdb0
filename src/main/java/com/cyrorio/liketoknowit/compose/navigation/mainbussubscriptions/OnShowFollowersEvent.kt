/*
 * On a show-followers event, opens CreatorShopsFragment as a composable fragment with an empty
 * Bundle, but only while a home activity exists. The event's own fields are not used.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.os.Bundle

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.creatorshops.CreatorShopsFragment
import com.cyrorio.liketoknowit.matchmaking.events.ShowFollowersEvent

internal object OnShowFollowersEvent {
  fun IHomeActivity.onShowFollowersEvent(event: ShowFollowersEvent){
    if (RsApplication.appBase.homeActivity != null) {
      KotlinExtensions.showComposableFragment(CreatorShopsFragment::class.java, Bundle())
    }
  }
}
