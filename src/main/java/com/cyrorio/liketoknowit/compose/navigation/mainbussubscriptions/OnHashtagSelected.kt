/*
 * Routes a hashtag selection. Unless the event asks to stay in place, the Discover tab is selected
 * first. Then either the search-by-hashtag screen or the full hashtag list is shown. A set hashtag
 * is also reported to event tracking, and the whole event becomes the fragment argument.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.os.Bundle

import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.hashtags.HashtagsFragment
import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagFragment

import models.StaticHashTag

object OnHashtagSelected {
    fun IHomeActivity.onHashtagSelected(
        event: HashtagSelectedEvent
    ) {
        if (RsApplication.appBase.homeActivity != null) {
            // The tab switch happens before any fragment is shown, so the fragment opens with
            // Discover selected.
            if (!event.stayInPlace) {
                TabScreen.selectTab(
                    tabScreen = TabScreen.Discover
                )
            }
            if (event.hashtag != null) {
                EventTrackingManager.selectHashtag(event.hashtag ?: StaticHashTag())
                // The whole event goes into the bundle, so its type must be one that bundleOf
                // accepts.
                KotlinExtensions.showComposableFragment(
                    SearchLtksByHashtagFragment::class.java, bundleOf(
                        "ARG_HASHTAG_SELECTED_EVENT" to event
                    )
                )
                // Returns so the hashtag list is not also shown.
                return
            }
            // With no hashtag, the list page view is logged and the list opens with empty
            // arguments.
            Eventing.logTrackingEvent("/page/hashtag-list")
            KotlinExtensions.showComposableFragment(
                HashtagsFragment::class.java, Bundle()
            )
        }
    }
}
