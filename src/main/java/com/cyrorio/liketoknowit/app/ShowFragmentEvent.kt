package com.cyrorio.liketoknowit.app

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

/** Asks the home screen to show the tab [tabScreen] (at [page] of it, where it has pages). */
class ShowFragmentEvent(val tabScreen: TabScreen, val page: Int? = null) {
    /** The tab given by one of the HomeActivity fragment constants, e.g. HomeActivity.FEED_FRAGMENT. */
    constructor(fragment: Int) : this(HomeActivity.tabScreenOf(fragment))
}
